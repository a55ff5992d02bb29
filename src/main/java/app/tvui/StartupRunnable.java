/*
 * Runs one of two deferred start-up actions, chosen by kind. Kind 2 checks the session token and
 * then queues every home-screen row load onto the UI thread of the given HomeActivity. Any other
 * kind treats target as an XmlLoadTask and replaces its activity with MainActivity. target's type
 * must match kind, since each branch casts it without a check.
 */
package app.tvui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;

import java.util.ArrayList;

/**
 * Start-up steps run off the caller's path; kind selects which.
 * Kind 2 (target HomeActivity, run on the thread LogoutTask waits for): starts loading the home
 * rows on the UI thread. Kind 3 (target the intro's XmlLoadTask, posted 2500 ms after the intro
 * video starts): moves on to the login screen if the intro is still showing.
 */
public final class StartupRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public StartupRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                final HomeActivity home = (HomeActivity) target;
                // As in onResume, a token shorter than 3 characters is no session: the error
                // screen shows instead of the rows.
                if (HomeActivity.sessionToken.length() < 3) {
                    return;
                }
                // The loads are started from the UI thread because an AsyncTask must be executed
                // from the main thread. The two CategoryLoader tasks run concurrently on the
                // thread pool, so their rows can finish in either order.
                home.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CategoryLoader compares the TV names by identity, so they are passed as
                        // literals. Live TV rows: popular and recently watched.
                        new CategoryLoader(home, "pop", new ArrayList(), 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new CategoryLoader(home, "recent", new ArrayList(), 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // movie rows: "new" fills the hero and the grid, "pop" its row, any other the lower row
                        home.loadContent("new");
                        home.loadContent("pop");
                        home.loadContent("fav");
                        // series rows
                        home.loadCategoryList("pop");
                        home.loadCategoryList("new");
                        home.loadCategoryList("cat_rerun1");
                        home.loadCategoryList("cat_rerun2");
                        home.loadCategoryList("cat_rerun3");
                    }
                });
                return;
            }
            // Every kind other than 2 lands here, including 3. The isFinishing check skips the
            // switch when the intro has already been finished elsewhere, so this delayed run does
            // not start a second MainActivity.
            default: {
                Activity intro = (Activity) ((XmlLoadTask) target).context;
                if (!intro.isFinishing()) {
                    intro.startActivity(new Intent(intro.getApplicationContext(), MainActivity.class));
                    // finish comes after startActivity, so the intro leaves the back stack once
                    // the login screen has been launched.
                    intro.finish();
                }
                return;
            }
        }
    }
}
