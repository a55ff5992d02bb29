/*
 * Applies a category choice after a one-second delay. CategorySpinnerListener posts one of these
 * objects with a random token and stores the same token on the host activity, and run compares the
 * two so that only the last of several quick selections takes effect. The mode picks the screen: 0
 * movies, 1 private, 2 reruns, anything else series. For each screen the chosen position and
 * category id are saved to the shared preferences file under that screen's keys, and then the
 * category's content is loaded.
 */
package app.tvui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.SeriesActivity;

import java.util.ArrayList;
import java.util.Objects;

public final class CategorySelectRunnable implements Runnable {
    /**
     * The listener that posted this runnable. run reaches the CategoryLoadTask through its target,
     * and reaches the activity through that task's host.
     */
    public final AdapterView.OnItemSelectedListener listener;
    /**
     * Token the listener stored on the activity when the row was chosen. In run, a different value
     * on the activity means a newer selection replaced this one.
     */
    public final int token;
    public final int position;

    public final String categoryId;
    /**
     * Selects the activity type and the preference keys used in run. It must match the activity
     * held by the CategoryLoadTask, or the cast throws ClassCastException.
     */
    public final int mode;

    public CategorySelectRunnable(AdapterView.OnItemSelectedListener listener, int token, int position, String categoryId, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.token = token;
        this.position = position;
        this.categoryId = categoryId;
    }

    // The selection is applied only if no newer selection has replaced the activity's token during the delay.
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                CategoryLoadTask categoryLoadTask2 = (CategoryLoadTask) ((CategorySpinnerListener) this.listener).target;
                if (((MovieActivity) categoryLoadTask2.host).selectionToken == this.token) {
                    Integer num = this.position;
                    // commit writes synchronously, so the position and id are stored before
                    // loading starts.
                    SharedPreferences.Editor edit = ((MovieActivity) categoryLoadTask2.host).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    edit.putInt("movie_last_cat_pos", num);
                    edit.putString("movie_last_cat", this.categoryId);
                    edit.commit();
                    ((MovieActivity) categoryLoadTask2.host).loadCategory(this.categoryId);
                    return;
                }
                return;
            case 1:
                CategoryLoadTask categoryLoadTask3 = (CategoryLoadTask) ((CategorySpinnerListener) this.listener).target;
                if (((PrivateActivity) categoryLoadTask3.host).loadStatus == this.token) {
                    Integer num = this.position;
                    SharedPreferences.Editor edit2 = ((PrivateActivity) categoryLoadTask3.host).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    edit2.putInt("xxx_last_cat_pos", num);
                    edit2.putString("xxx_last_cat", this.categoryId);
                    edit2.commit();
                    // The tv_99 category is loaded as id "99" with ContentLoadTask mode 1 on the
                    // thread pool. Every other id is passed unchanged with mode 0 on the serial
                    // executor.
                    if (Objects.equals(this.categoryId, "tv_99")) {
                        ((PrivateActivity) categoryLoadTask3.host).movieGrid.setVisibility(View.GONE);
                        ((PrivateActivity) categoryLoadTask3.host).loader.setVisibility(View.VISIBLE);
                        new ContentLoadTask((PrivateActivity) categoryLoadTask3.host, "99", new ArrayList(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (PrivateActivity) categoryLoadTask3.host);
                        return;
                    }
                    ((PrivateActivity) categoryLoadTask3.host).movieGrid.setVisibility(View.GONE);
                    ((PrivateActivity) categoryLoadTask3.host).loader.setVisibility(View.VISIBLE);
                    new ContentLoadTask((PrivateActivity) categoryLoadTask3.host, this.categoryId, new ArrayList(), 0).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (PrivateActivity) categoryLoadTask3.host);
                    return;
                }
                return;
            case 2:
                CategoryLoadTask categoryLoadTask4 = (CategoryLoadTask) ((CategorySpinnerListener) this.listener).target;
                if (((RerunActivity) categoryLoadTask4.host).selectToken == this.token) {
                    Integer num = this.position;
                    SharedPreferences.Editor edit3 = ((RerunActivity) categoryLoadTask4.host).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    edit3.putInt("reruns_last_cat_pos", num);
                    edit3.putString("reruns_last_cat", this.categoryId);
                    edit3.commit();
                    ((RerunActivity) categoryLoadTask4.host).rerunGrid.setVisibility(View.GONE);
                    ((RerunActivity) categoryLoadTask4.host).progressBar.setVisibility(View.VISIBLE);
                    // The rerun list loads through ActivityApiTask mode 17 on the serial executor,
                    // so rerun loads run one after another.
                    new ActivityApiTask((RerunActivity) categoryLoadTask4.host, this.categoryId, new ArrayList(), 17).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (RerunActivity) categoryLoadTask4.host);
                    return;
                }
                return;
            // Covers mode 3 from the series listener and any other value, so target's host must be
            // a SeriesActivity.
            default:
                CategoryLoadTask categoryLoadTask5 = (CategoryLoadTask) ((CategorySpinnerListener) this.listener).target;
                if (((SeriesActivity) categoryLoadTask5.host).selectToken == this.token) {
                    Integer num = this.position;
                    SharedPreferences.Editor edit4 = ((SeriesActivity) categoryLoadTask5.host).getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    edit4.putInt("series_last_cat_pos", num);
                    edit4.putString("series_last_cat", this.categoryId);
                    edit4.commit();
                    ((SeriesActivity) categoryLoadTask5.host).loadCategory(this.categoryId);
                    return;
                }
                return;
        }
    }
}
