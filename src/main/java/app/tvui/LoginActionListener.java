package app.tvui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.melvizo.tvapp.MainActivity;

public final class LoginActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public LoginActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // 6 is IME_ACTION_DONE. Other actions return false, so the editor handles them as usual.
        if (actionId != 6) {
            return false;
        }
        // Done acts as a press of the login button, and returning true marks the action consumed.
        activity.loginButton.performClick();
        return true;
    }
}
