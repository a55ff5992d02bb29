package app.tvui;

import android.widget.Toast;

import com.melvizo.tvapp.IntroActivity;

//
// Posts a server status toast.
//
public final class ToastRunnable implements Runnable {

    /**
     * Kinds 0 and 1 show short testing toasts, and any other kind shows the long failure toast.
     */
    public final int kind;

    public final ActivityApiTask host;

    public ToastRunnable(ActivityApiTask apiTask2, int i2) {
        this.kind = i2;
        this.host = apiTask2;
    }

    // from java.lang.Runnable
    @Override // java.lang.Runnable
    public final void run() {
        int kd = this.kind;
        ActivityApiTask apiTask2 = this.host;
        switch (kd)
        {
            case 0:
                // host.activity must be an IntroActivity or the cast throws. Duration 0 is
                // LENGTH_SHORT and 1 is LENGTH_LONG.
                Toast.makeText(((IntroActivity) apiTask2.activity).getBaseContext(), "Testing Server 2", 0).show();
                return;
            case 1:
                Toast.makeText(((IntroActivity) apiTask2.activity).getBaseContext(), "Testing Server 3", 0).show();
                return;
            default:
                Toast.makeText(((IntroActivity) apiTask2.activity).getBaseContext(), "Cannot connect to server, please try again later", 1).show();
                return;
        }
    }
}
