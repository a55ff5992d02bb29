package app.tvui;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Only mode 0 acts: it logs and cancels the dialog. Modes 1 and above return without doing
 * anything.
 */
public final class HistoryDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public HistoryDialogClickListener(int mode) {
        this.mode= mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
switch(mode) {
    case 0:
        Log.d("removeHistory", "no");
        dialog.cancel();
        return;
    case 1:
        return;
    case 2:
        return;
    default:
        return;
}
    }
}
