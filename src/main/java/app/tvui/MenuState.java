package app.tvui;

/**
 * The menu bar's state shared by every screen: the name of the last chosen menu button.
 */
public final class MenuState {
    /** Created by the first MainMenu and reused by every later one. */
    public static MenuState instance;
    /** The id name of the chosen button (for example "btnMenuVod"), or null for none. */
    public String selected;
}
