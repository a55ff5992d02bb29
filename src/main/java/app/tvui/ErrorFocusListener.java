/*
 * Swaps one of an error screen's three buttons between its focused and normal image as focus
 * moves. The mode is fixed at construction and picks the button. The activity's button fields must
 * be set before focus can change.
 */
package app.tvui;

import android.view.View;

import com.bgnung.android.R;
import com.melvizo.tvapp.ErrorActivity;

public final class ErrorFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final ErrorActivity activity;




    public ErrorFocusListener(ErrorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Mode 0 is the back button and 1 is settings. Any other value, such as 2 or -1, falls to
        // reload. The view argument is not read, so the image changes on the button the mode
        // names.
        switch (mode) {
            case 0:
                activity.backButton.setImageResource(hasFocus ? R.drawable.err_back_focus : R.drawable.err_back);
                break;
            case 1:
                activity.settingsButton.setImageResource(hasFocus ? R.drawable.err_settings_focus : R.drawable.err_settings);
                break;
            default:
                activity.reloadButton.setImageResource(hasFocus ? R.drawable.err_reload_focus : R.drawable.err_reload);
                break;
        }
    }
}
