/*
 * Lets the keyboard's Done action on a login field submit the form by clicking the activity's
 * login button.
 */
package app.tvui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melvizo.tvapp.MainActivity;

public final class LoginActionListener implements TextView.OnEditorActionListener {
    /**
     * Held for the listener's lifetime; its loginButton must already exist when Done is pressed.
     */
    public final MainActivity activity;

    public LoginActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Other actions return false, so the editor handles them as usual.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // Done acts as a press of the login button, and returning true marks the action consumed.
        activity.loginButton.performClick();
        return true;
    }
}
