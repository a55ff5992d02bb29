package app.tvui;

import android.os.AsyncTask;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;

import xmlapi.XmlApiClient;

// Mode 0 tells the server about the logout; other modes (the default, 1) log nothing out: they run
// StartupRunnable kind 2 on a thread, which starts the loaders of the home rows, and wait for that thread.
public final class LogoutTask extends AsyncTask
{

    /**
     * Not final. The branch taken in both callbacks is whatever mode holds when each runs.
     */
    public int mode;

    public final HomeActivity activity;

    public LogoutTask(final HomeActivity activity) {
        // Defaults to mode 1, the home rows path.
        this(activity, 1);
    }

    @Override
    public Object doInBackground(Object[] params) {
        switch (mode) {
            default:
                return startHomeRowsOnThread(null);
            case 0:
                // Only notifies the server. The response is ignored.
                new XmlApiClient(2).fetch(HomeActivity.apiServer+activity.getResources().getString(R.string.api_path)+"user/logout/?user_loggedsession="+HomeActivity.sessionToken);
                return null;
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        switch (mode) {
            default:
                afterHomeRowsStarted((Void)obj);
                return;
            case 0:
                super.onPostExecute(obj);
                return;
        }
    }

    private Object startHomeRowsOnThread(final Void[] array) {
        // join blocks this background worker until StartupRunnable finishes, so onPostExecute runs
        // only after it. An interruption is logged and null is still returned.
        final Thread thread = new Thread(new StartupRunnable(2, activity));
        thread.start();
        try {
            thread.join();
            return null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void afterHomeRowsStarted(final Void void1) {
    }

    public LogoutTask(final HomeActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

}
