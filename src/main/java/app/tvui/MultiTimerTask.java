/*
 * Timer task that, on each tick, either re-sends a payment or home status request, or saves a
 * video player's position. The timer calls run on its own thread. Kinds 0 to 3 only build a URL
 * and hand the network work to a new AsyncTask on the thread pool, while the default kind moves
 * its work to the UI thread. Each tick builds fresh tasks and arrays, so nothing carries between
 * ticks except what the payload holds.
 */
package app.tvui;

import android.os.AsyncTask;

import com.bgnung.android.R;
import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.VodPlayer2;

import java.util.TimerTask;

/**
 * Timer task whose action is chosen by kind. The payload's type must match the kind, or the cast
 * in run() throws ClassCastException. Kinds 0 to 3 start a fresh status request; any other kind
 * saves a player position.
 */
public final class MultiTimerTask extends TimerTask {
    /**
     * 0 expects a PaymentCheckTask, 1 a HomeActivity, 2 a TopupTask, 3 a RequestTask, and any
     * other value a VodPlayer2.
     */
    public final int kind;
    public final Object payload;

    public MultiTimerTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {

            // Polls a QR payment. It reuses the txn_id that the first PaymentCheckTask stored in
            // statusValues[0] and starts a new task with kind 1, whose result handling checks for
            // "success". Each tick uses new one-element arrays.
            case 0: {
                PaymentCheckTask task = (PaymentCheckTask) payload;
                ActivityPay_phone a = task.activity;
                String txnId = task.statusValues[0];
                String xmlurl = ActivityPay_phone.apiServer + a.getResources().getString(R.string.api_path)
                        + "user/payment/qr/ajax_checkqr.php?user_loggedsession=" + ActivityPay_phone.session + "&txn_id=" + txnId;
                String[] strVals = new String[1];
                String[] code = new String[1];
                // A new task starts on every tick, so a slow reply can still be pending when the
                // next tick sends another request.
                new PaymentCheckTask(a, xmlurl, strVals, code, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a);
                break;
            }

            // Kind 1 reloads the home screen by starting HomeLoadTask mode 0 with a fresh
            // one-element result array on every tick.
            case 1: {
                HomeActivity instance = (HomeActivity) payload;
                Boolean enabled = HomeActivity.appUpToDate;
                String[] result = new String[1];
                instance.getClass();
                new HomeLoadTask(instance, result, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, instance);
                break;
            }

            // Does the same polling for PackagesActivity through TopupTask kind 1. The server and
            // session are read from the activity instance rather than from static fields.
            case 2: {
                TopupTask task = (TopupTask) payload;
                PackagesActivity a = task.activity;
                String txnId = task.statusHolder[0];
                String xmlurl = a.apiServer + a.getResources().getString(R.string.api_path)
                        + "user/payment/qr/ajax_checkqr.php?user_loggedsession=" + a.sessionId + "&txn_id=" + txnId;
                String[] strVals = new String[1];
                String[] code = new String[1];
                new TopupTask(a, xmlurl, strVals, code, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a);
                break;
            }

            // Checks a code-based payment. The code is the RequestTask's output, and the check
            // goes to TopupTask with kind 2.
            case 3: {
                RequestTask task = (RequestTask) payload;
                PackagesActivity a = (PackagesActivity) task.context;
                String otp = (String) task.output;
                String xmlurl = a.apiServer + a.getResources().getString(R.string.api_path)
                        + "user/payment/truemoney/check_status/?user_loggedsession=" + a.sessionId + "&code=" + otp;
                String[] strVals = new String[1];
                String[] code = new String[1];
                new TopupTask(a, xmlurl, strVals, code, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, a);
                break;
            }

            default: {
                // Saves the current playback position unless playback is at the start
                VodPlayer2 player = (VodPlayer2) payload;
                // ExoPlayer may only be read on the main thread, not on this timer's thread.
                player.runOnUiThread(() -> {
                    // getCurrentPosition gives milliseconds. Only an exact 0 is skipped, so a
                    // position of 5 ms is still reported as "5".
                    String position = String.valueOf(player.exoPlayer.getCurrentPosition());
                    if (!position.equals("0"))
                        player.reportPosition(position);
                });
                break;
            }
        }
    }
}
