/*
 * Item click handler for rows of content maps shown by a CategoryLoader. Each click looks up the
 * row at the clicked index and passes its fields to the loader's activity. In mode 0, the first
 * tap on a new item stores its code as heroContentCode, starts a HomeLoadTask and refreshes the
 * hero area, and a second tap on the same item opens its details. Every other mode opens details
 * on the first tap. The activity's heroContentCode is the only state that carries from one click
 * to the next.
 */
package app.tvui;

import android.os.AsyncTask;

import it.sephiroth.android.library.widget.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Click handler over a list of item maps keyed by the server's content field names. Mode 0
 * previews an item first; every other mode opens movie details directly.
 */
public final class MovieItemClickListener implements OnItemClickListener {
    /**
     * 0 turns on the preview-then-open behaviour; 1 and every other value open details on the
     * first tap.
     */
    public final int mode;
    /**
     * Only its activity field is used, as the holder of heroContentCode, updateHero and
     * startMovieDetails.
     */
    public final CategoryLoader adapter;
    /**
     * Held by reference, so rows the caller adds later are clickable and changes to a row are seen
     * on the next click.
     */
    public final ArrayList items;

    /**
     * items must hold HashMap rows. The click index goes straight into get, so an index outside
     * the list throws IndexOutOfBoundsException.
     */
    public MovieItemClickListener(CategoryLoader categoryLoader, ArrayList arrayList, int i) {
        this.mode = i;
        this.adapter = categoryLoader;
        this.items = arrayList;
    }

    @Override
    public final void onItemClick(int i) {
        // i is the clicked item's position and indexes items directly, so the list must be in the
        // same order as the items shown.
        switch (this.mode) {
            case 0:
                // equals is called on the row's content_code, so a null heroContentCode simply
                // counts as a different item. For example, with heroContentCode "A", tapping row
                // "B" stores "B" and previews it; tapping "B" again matches and opens details.
                CategoryLoader loader = this.adapter;
                // the first tap on an item previews it; tapping the previewed item again opens its details
                if (!((HashMap) this.items.get(i)).get("content_code").equals(loader.activity.heroContentCode)) {
                    // heroContentCode records the previewed item's code, which is what lets the next tap
                    // on the same item reach startMovieDetails.
                    loader.activity.heroContentCode = (String) ((HashMap) this.items.get(i)).get("content_code");
                    // Uses the thread pool so this load can run alongside other AsyncTasks instead
                    // of waiting behind them on the default serial executor.
                    new HomeLoadTask(loader.activity, new String[1], 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{loader.activity});
                    // updateHero takes background before poster, while startMovieDetails takes
                    // poster before background. Keep each order when editing either call.
                    loader.activity.updateHero((String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_description"));
                    // Returning here keeps the first tap from also opening details.
                    return;
                }
                // Arguments must match startMovieDetails parameter by parameter. All are Strings,
                // so a swapped key still compiles and passes the wrong field. A key absent from
                // the map is passed as null.
                loader.activity.startMovieDetails((String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_director"), (String) ((HashMap) this.items.get(i)).get("content_actors"), (String) ((HashMap) this.items.get(i)).get("content_year"), (String) ((HashMap) this.items.get(i)).get("content_studio"), (String) ((HashMap) this.items.get(i)).get("content_country"), (String) ((HashMap) this.items.get(i)).get("content_runtime"), (String) ((HashMap) this.items.get(i)).get("content_rating"), (String) ((HashMap) this.items.get(i)).get("content_imdbrating"), (String) ((HashMap) this.items.get(i)).get("available_res"), (String) ((HashMap) this.items.get(i)).get("content_description"), (String) ((HashMap) this.items.get(i)).get("content_audio"), (String) ((HashMap) this.items.get(i)).get("content_audio_id"), (String) ((HashMap) this.items.get(i)).get("content_subtitles"), (String) ((HashMap) this.items.get(i)).get("content_lastpos"), (String) ((HashMap) this.items.get(i)).get("has_mkv"));
                // Without this return, mode 0 would fall into case 1 and call startMovieDetails a
                // second time.
                return;
            case 1:
                // Mode 1 and the default do what the second tap does in mode 0, with no preview
                // step.
                this.adapter.activity.startMovieDetails((String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_director"), (String) ((HashMap) this.items.get(i)).get("content_actors"), (String) ((HashMap) this.items.get(i)).get("content_year"), (String) ((HashMap) this.items.get(i)).get("content_studio"), (String) ((HashMap) this.items.get(i)).get("content_country"), (String) ((HashMap) this.items.get(i)).get("content_runtime"), (String) ((HashMap) this.items.get(i)).get("content_rating"), (String) ((HashMap) this.items.get(i)).get("content_imdbrating"), (String) ((HashMap) this.items.get(i)).get("available_res"), (String) ((HashMap) this.items.get(i)).get("content_description"), (String) ((HashMap) this.items.get(i)).get("content_audio"), (String) ((HashMap) this.items.get(i)).get("content_audio_id"), (String) ((HashMap) this.items.get(i)).get("content_subtitles"), (String) ((HashMap) this.items.get(i)).get("content_lastpos"), (String) ((HashMap) this.items.get(i)).get("has_mkv"));
                // Without this return, mode 1 would fall through to default and open details
                // twice.
                return;
            default:
                // Same twenty keys in the same order as the other two startMovieDetails calls; a
                // change to the argument list must be made in all three places.
                this.adapter.activity.startMovieDetails((String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_director"), (String) ((HashMap) this.items.get(i)).get("content_actors"), (String) ((HashMap) this.items.get(i)).get("content_year"), (String) ((HashMap) this.items.get(i)).get("content_studio"), (String) ((HashMap) this.items.get(i)).get("content_country"), (String) ((HashMap) this.items.get(i)).get("content_runtime"), (String) ((HashMap) this.items.get(i)).get("content_rating"), (String) ((HashMap) this.items.get(i)).get("content_imdbrating"), (String) ((HashMap) this.items.get(i)).get("available_res"), (String) ((HashMap) this.items.get(i)).get("content_description"), (String) ((HashMap) this.items.get(i)).get("content_audio"), (String) ((HashMap) this.items.get(i)).get("content_audio_id"), (String) ((HashMap) this.items.get(i)).get("content_subtitles"), (String) ((HashMap) this.items.get(i)).get("content_lastpos"), (String) ((HashMap) this.items.get(i)).get("has_mkv"));
        }
    }
}
