/*
 * Sets up the shared menu bar for whatever activity owns it. setupMenu reads saved user settings,
 * looks up the menu views and gives each one a MenuClickListener with a fixed index. It then
 * restores the highlight and focus of the entry chosen last. That choice lives in the MenuState
 * singleton, so it carries from one screen to the next: MenuClickListener writes it before
 * starting an activity, and the new activity's setupMenu reads it back. On HomeActivity every
 * highlight is cleared and the choice reset. loadUserInfo uses the screen type that setupMenu
 * loads, and passes the info text off to a RequestTask.
 */
package app.tvui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;

import java.util.ArrayList;

public final class MainMenu {
    public final Activity activity;
    public Button vodButton;
    public Button seriesButton;
    public Button rerunButton;
    public Button xxxButton;
    public Button tvButton;
    public Button searchButton;
    public ImageView accountIcon;
    public Button sportButton;
    public ImageView mainLogo;
    public Button homeButton;
    public Button packageButton;
    public Button accountButton;
    /**
     * One MenuState shared by every MainMenu, which is what lets a selection survive a change of
     * activity.
     */
    public final MenuState menuState;
    /**
     * Stays "phone" until setupMenu reads the saved value; only "tablet" makes loadUserInfo show
     * the user line.
     */
    public String screen = "phone";
    public String status = "";
    /**
     * Static, so each setupMenu call overwrites the value for every instance.
     */
    public static String session = "";
    public static String apiServer = "";

    public MainMenu(Activity activity) {
        // The first MainMenu creates the singleton and later ones reuse it, so a selection made on
        // one screen is still set when the next is built.
        if (MenuState.instance == null) {
            MenuState.instance = new MenuState();
        }
        this.menuState = MenuState.instance;
        this.activity = activity;
    }

    public final void setupMenu() {
        Activity activity = this.activity;
        // Every setting below comes from this preferences file, and each has a default for when it
        // was never saved.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("languagesaved", "th");
        session = sharedPreferences.getString("Session", "");
        boolean pinEnabled = sharedPreferences.getBoolean("private_enabled", false);
        boolean classicHome = sharedPreferences.getBoolean("classichome", false);
        boolean externalPlayer = sharedPreferences.getBoolean("extplayer", false);
        this.screen = sharedPreferences.getString("screen", "phone");
        // Falls back to "nope" when no server has been saved.
        apiServer = sharedPreferences.getString("api_server", "nope");
        String staticServer = sharedPreferences.getString("static_server", "nope");
        this.vodButton = activity.findViewById(R.id.btnMenuVod);
        this.seriesButton = activity.findViewById(R.id.btnMenuSeries);
        this.rerunButton = activity.findViewById(R.id.btnMenuRerun);
        this.xxxButton = activity.findViewById(R.id.btnMenuXxx);
        this.tvButton = activity.findViewById(R.id.btnMenuTv);
        this.searchButton = activity.findViewById(R.id.btnMenuSearch);
        this.accountIcon = activity.findViewById(R.id.accountIcon);
        this.sportButton = activity.findViewById(R.id.btnMenuSport);
        this.mainLogo = activity.findViewById(R.id.mainLogo);
        this.homeButton = activity.findViewById(R.id.btnMenuHome);
        LinearLayout settingLayout = activity.findViewById(R.id.linearLayout_setting);
        Button settingButton = activity.findViewById(R.id.btnMenuSetting);
        this.packageButton = activity.findViewById(R.id.btnMenuPackage);
        this.accountButton = activity.findViewById(R.id.btnMenuAccount);
        // The indexes match the cases in MenuClickListener: 0 home, 3 logo, 4 to 10 the content
        // sections, and 11 for the account icon, which reaches the default case.
        this.homeButton.setOnClickListener(new MenuClickListener(this, 0));
        this.mainLogo.setOnClickListener(new MenuClickListener(this, 3));
        this.vodButton.setOnClickListener(new MenuClickListener(this, 4));
        this.seriesButton.setOnClickListener(new MenuClickListener(this, 5));
        this.rerunButton.setOnClickListener(new MenuClickListener(this, 6));
        this.xxxButton.setOnClickListener(new MenuClickListener(this, 7));
        this.tvButton.setOnClickListener(new MenuClickListener(this, 8));
        this.searchButton.setOnClickListener(new MenuClickListener(this, 9));
        this.sportButton.setOnClickListener(new MenuClickListener(this, 10));
        this.accountIcon.setOnClickListener(new MenuClickListener(this, 11));

        // Packages (1) and account (2) are the only entries that also repaint the highlight on the
        // current screen before leaving it.
        this.packageButton.setOnClickListener(new MenuClickListener(this, 1));
        this.accountButton.setOnClickListener(new MenuClickListener(this, 2));

        // On the home screen every entry, the logo included, loses its highlight and the stored
        // choice becomes null, so the switch below is skipped and only "null" is logged.
        if (activity instanceof HomeActivity) {
            UiHelpers.highlightMenuButton(this.activity, this.accountButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.packageButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.searchButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.homeButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.tvButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.mainLogo, false);
            UiHelpers.highlightMenuButton(this.activity, this.rerunButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.xxxButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.seriesButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.vodButton, false);
            UiHelpers.highlightMenuButton(this.activity, this.sportButton, false);
            this.menuState.selected = null;
        }

        // Holds a view id name written by MenuClickListener; for example, after a tap on Series,
        // SeriesActivity's setupMenu finds "btnMenuSeries" here and highlights and focuses that
        // button.
        String selectedBtn = this.menuState.selected;
        if (selectedBtn != null) {
            Log.d("selectedMenuBtn", selectedBtn);
            // There is no case for the logo or the account icon because their clicks store null;
            // an unknown name changes nothing.
            switch (selectedBtn) {
                case "btnMenuHome":
                    UiHelpers.highlightMenuButton(this.activity, this.homeButton, true);
                    this.homeButton.requestFocus();
                    break;
                case "btnMenuVod":
                    UiHelpers.highlightMenuButton(this.activity, this.vodButton, true);
                    this.vodButton.requestFocus();
                    break;
                case "btnMenuSeries":
                    UiHelpers.highlightMenuButton(this.activity, this.seriesButton, true);
                    this.seriesButton.requestFocus();
                    break;
                case "btnMenuXxx":
                    UiHelpers.highlightMenuButton(this.activity, this.xxxButton, true);
                    this.xxxButton.requestFocus();
                    break;
                case "btnMenuRerun":
                    UiHelpers.highlightMenuButton(this.activity, this.rerunButton, true);
                    this.rerunButton.requestFocus();
                    break;
                case "btnMenuTv":
                    UiHelpers.highlightMenuButton(this.activity, this.tvButton, true);
                    this.tvButton.requestFocus();
                    break;
                case "btnMenuSport":
                    UiHelpers.highlightMenuButton(this.activity, this.sportButton, true);
                    this.sportButton.requestFocus();
                    break;
                case "btnMenuSearch":
                    UiHelpers.highlightMenuButton(this.activity, this.searchButton, true);
                    this.searchButton.requestFocus();
                    break;
                case "btnMenuPackage":
                    UiHelpers.highlightMenuButton(this.activity, this.packageButton, true);
                    this.packageButton.requestFocus();
                    break;
                case "btnMenuAccount":
                    UiHelpers.highlightMenuButton(this.activity, this.accountButton, true);
                    this.accountButton.requestFocus();
                    break;
            }
        } else {
            Log.d("selectedMenuBtn", "null");
        }
    }

    // Shows user and IP on tablets and starts the background task for the info text
    public final void loadUserInfo() {
        Activity activity = this.activity;

        TextView sessionText = activity.findViewById(R.id.textView2);
        TextView infoText = activity.findViewById(R.id.textView3);

        // Only tablets show the user name and IP, taken from static fields on HomeActivity.
        if (this.screen.equals("tablet")) {
            sessionText.setText("User: " + HomeActivity.userName + " \nIP: " + HomeActivity.userIp);
        }

        // A one-element array and a list that RequestTask fills; it also receives infoText so it
        // can write the result there.
        String[] sessionHolder = {""};
        ArrayList infoTextHolder = new ArrayList<>();

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new RequestTask(this, sessionHolder, infoTextHolder, infoText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
