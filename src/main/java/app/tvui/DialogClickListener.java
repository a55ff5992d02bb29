/*
 * Click handler for several dialogs; mode chooses both the action and the type that target must
 * have. Modes 0 and 2 leave the app: they bring up the home screen, finish every activity in the
 * task and end the process. Mode 1 removes a history entry through ActivityApiTask, mode 3 retries
 * the login when auto login is on, and mode 4 logs out to the login screen. Mode 5 and above close
 * a speed test screen.
 */
package app.tvui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.SpeedTestActivity;
import com.melvizo.tvapp.SpeedTest_Phone;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int mode;

    public DialogClickListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog,  int i) {
        switch (this.mode) {
            case 0: {
                ((HomeActivity) this.target).notifyLogout();
                if (HomeActivity.refreshTimer != null) {
                    HomeActivity.refreshTimer.cancel();
                }
                Intent openH = new Intent("android.intent.action.MAIN");
                openH.addCategory("android.intent.category.HOME");
                openH.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((HomeActivity) this.target).startActivity(openH);
                ((HomeActivity) this.target).finishAffinity();
                // System.exit ends the process, so the return that follows is never reached.
                System.exit(0);
                return;
            }
            case 1: {
                Log.d("removeHistory", "yes");
                // Here target is an ActivityApiTask whose activity must be a HomeActivity.
                // removeContentType and removeContentCode must already name the item to remove.
                HomeActivity home = (HomeActivity) ((ActivityApiTask) this.target).activity;
                new ActivityApiTask(home, home.removeContentType, home.removeContentCode, 7).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
                return;
            }
            case 2: {
                // ApiTask mode 4 is started on the thread pool, and the app then leaves in the
                // same way as mode 0.
                new ApiTask(4, (MainActivity) this.target).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (MainActivity) this.target);
                Intent exitNew = new Intent("android.intent.action.MAIN");
                exitNew.addCategory("android.intent.category.HOME");
                exitNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((MainActivity) this.target).startActivity(exitNew);
                ((MainActivity) this.target).finishAffinity();
                System.exit(0);
                return;
            }
            case 3: {
                MainActivity main = (MainActivity) ((ActivityApiTask) this.target).activity;
                // The login is retried only when autoLogin is set; otherwise the click just closes
                // the dialog.
                if (main.autoLogin) {
                    main.loginRequest();
                }
                return;
            }
            case 4: {
                new ApiTask(5, (OtherSetting) this.target).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (OtherSetting) this.target);
                // autologin is set to nope so that automatic login is switched off. commit writes
                // synchronously, so the value is stored before MainActivity starts.
                SharedPreferences.Editor edit = ((OtherSetting) this.target).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                edit.putString("autologin", "nope");
                edit.commit();
                Intent intent = new Intent(((OtherSetting) this.target), MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task
                // instead of stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ((OtherSetting) this.target).startActivity(intent);
                return;
            }
            case 5: {
                ((SpeedTestActivity) this.target).finish();
                return;
            }
            // Every mode above 5 casts target to SpeedTest_Phone.
            default: {
                ((SpeedTest_Phone) this.target).finish();
                return;
            }
        }
    }
}
