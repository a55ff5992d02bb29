package app.tvui;

import android.content.DialogInterface;
import android.util.Log;

import com.melvizo.tvapp.MainActivity;

/**
 * Only mode 0 acts: it logs and cancels the dialog. Modes 1 and above read a static value and
 * return without doing anything.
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
    int type = ActivityApiTask.TYPE_DEFAULT;
        Log.d("removeHistory", "no");
        dialog.cancel();
        return;
    case 1:
    Integer interval = MainActivity.appVersionCode;
        return;
    case 2:
    interval = MainActivity.appVersionCode;
        return;
    default:
    interval = MainActivity.appVersionCode;
        return;
}
    }
}
