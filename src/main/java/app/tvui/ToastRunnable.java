/*
 * Shows one of three fixed toasts, chosen by kind, on the IntroActivity held by an
 * ActivityApiTask.
 */
package app.tvui;

import android.widget.Toast;

import com.melvizo.tvapp.IntroActivity;

//
// Posts a server status toast.
//
public final class ToastRunnable implements Runnable {

    /**
     * 0 and 1 give short server-test messages; any other value gives the long connection-failure
     * message.
     */
    public final int kind;

    public final ActivityApiTask host;

    public ToastRunnable(ActivityApiTask host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // host is read on each run, so its activity must be set before the runnable executes.
        ActivityApiTask apiTask2 = this.host;
        switch (kind)
        {
            case 0:
                // host.activity must be an IntroActivity or the cast throws.
                Toast.makeText(((IntroActivity) apiTask2.activity).getBaseContext(), "Testing Server 2", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Toast.makeText(((IntroActivity) apiTask2.activity).getBaseContext(), "Testing Server 3", Toast.LENGTH_SHORT).show();
                return;
            default:
                // LENGTH_LONG keeps the failure message on screen longer than the two test
                // messages.
                Toast.makeText(((IntroActivity) apiTask2.activity).getBaseContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
