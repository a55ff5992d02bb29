/*
 * Handles item selection in the category and season spinners of several screens, with the mode
 * choosing the behaviour. In the category modes (0, 2, 4 and 9), it reads the category id of the
 * chosen row from the CategoryLoadTask results. It then stores a random token on the host activity
 * and posts a CategorySelectRunnable one second later, so moving through the list loads only the
 * row where the selection stops. Mode 7 scrolls the series detail body to the chosen season, and
 * mode 8 loads the episodes of the chosen season.
 */
package app.tvui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.SeriesActivity;

import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

public final class CategorySpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Holds a CategoryLoadTask in the category modes, a SerieDetails in mode 7 and a SerieEpisodes
     * in mode 8. Each case casts it without a check.
     */
    public final Object target;
    public final int mode;

    public CategorySpinnerListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
        switch (this.mode) {
            case 0: {
                view.setSelected(true);
                view.setAlpha(1.0f);
                CategoryLoadTask categoryLoadTask = (CategoryLoadTask) this.target;
                // position indexes results directly, so results must hold one map per spinner row,
                // in the same order.
                String categoryId = (String) ((HashMap) categoryLoadTask.results.get(position)).get("category_id");
                // nextInt(9900) gives 0 to 9899, so the token falls in 99 to 9998. Each new
                // selection overwrites the previous token on the activity.
                int token = new Random().nextInt(9900) + 99;
                ((MovieActivity) categoryLoadTask.host).selectionToken = token;
                // Listener mode 0 maps to runnable mode 0, and 2 maps to 1, 4 to 2 and 9 to 3. The
                // new Handler posts to the looper of the calling thread, which is the UI thread
                // for selection callbacks.
                new Handler().postDelayed(new CategorySelectRunnable(this, token, position, categoryId,0), 1000);
                return;
            }
            case 2: {
                view.setSelected(true);
                view.setAlpha(1.0f);
                CategoryLoadTask categoryLoadTask2 = (CategoryLoadTask) this.target;
                String categoryId = (String) ((HashMap) categoryLoadTask2.results.get(position)).get("category_id");
                int token = new Random().nextInt(9900) + 99;
                ((PrivateActivity) categoryLoadTask2.host).loadStatus = token;
                new Handler().postDelayed(new CategorySelectRunnable(this, token, position, categoryId,1), 1000);
                return;
            }
            case 4: {
                view.setSelected(true);
                view.setAlpha(1.0f);
                CategoryLoadTask categoryLoadTask3 = (CategoryLoadTask) this.target;
                String categoryId = (String) ((HashMap) categoryLoadTask3.results.get(position)).get("category_id");
                int token = new Random().nextInt(9900) + 99;
                ((RerunActivity) categoryLoadTask3.host).selectToken = token;
                new Handler().postDelayed(new CategorySelectRunnable(this, token, position, categoryId,2), 1000);
                return;
            }

            case 7: {
                try {
                    // The target y is the seasons header offset plus the selected view's bottom
                    // plus 10 px. For example, a header at 400 and a bottom at 120 give 530. Any
                    // exception is swallowed, so a failed scroll leaves the screen as it was.
                    int selectedScrollPos = ((SerieDetails) this.target).seasonsHeaderTop + view.getBottom() + 10;
                    ((SerieDetails) this.target).bodyScroll.smoothScrollTo(0, selectedScrollPos);
                } catch (Exception unused) {
                }
                return;
            }
            case 8: {
                ((SerieEpisodes) this.target).saveScrollPos(position);
                SerieEpisodes serieEpisodesActivity = (SerieEpisodes) this.target;
                // season_number must be present and numeric. A missing value throws
                // NullPointerException from requireNonNull, and a non-numeric one throws
                // NumberFormatException.
                String seasonNumber = (String) ((HashMap) serieEpisodesActivity.seasons.get(position)).get("season_number");
                Objects.requireNonNull(seasonNumber);
                int season = Integer.parseInt(seasonNumber);
                serieEpisodesActivity.subtitleView.setText("Season " + season);
                SerieEpisodes.loadEpisodes(serieEpisodesActivity, season);
                return;
            }
            case 9: {
                view.setSelected(true);
                view.setAlpha(1.0f);
                CategoryLoadTask categoryLoadTask4 = (CategoryLoadTask) this.target;
                String categoryId = (String) ((HashMap) categoryLoadTask4.results.get(position)).get("category_id");
                int token = new Random().nextInt(9900) + 99;
                ((SeriesActivity) categoryLoadTask4.host).selectToken = token;
                new Handler().postDelayed(new CategorySelectRunnable(this, token, position, categoryId,3), 1000);
                return;
            }
            // Modes not listed above do nothing.
            default:
        }
    }

    /**
     * Clearing the selection changes nothing, so a pending runnable still applies its category.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
