/*
 * Closes the given SaulDialogActivity when the view it is attached to is clicked.
 */
package app.tvui;

import android.view.View;

import com.melvizo.tvapp.SaulDialogActivity;

public final class DialogDismissListener implements View.OnClickListener {
    public final int action;
    public final SaulDialogActivity activity;

    public DialogDismissListener(SaulDialogActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // All three branches call finish, so the stored action value never changes the outcome.
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.finish();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
