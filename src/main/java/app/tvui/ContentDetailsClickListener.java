/*
 * Opens the series detail screen for a tapped grid item. The click position indexes into the list
 * of string maps handed in with the listener. Eighteen named fields are read from that entry and
 * passed in a fixed order to HomeActivity.startSeriesDetails, together with the activity held by
 * the CategoryLoader. The mode picked at construction selects a switch branch, but every branch,
 * the default included, makes the same call, so the mode does not change the result.
 */
package app.tvui;

import com.melvizo.tvapp.HomeActivity;
import it.sephiroth.android.library.widget.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentDetailsClickListener implements OnItemClickListener {
    /**
     * Chosen by the caller. Any value, including ones outside 0 to 3, lands in a branch that opens
     * the same details screen.
     */
    public final int mode;
    /**
     * Only its activity field is used, as the context for starting the details screen.
     */
    public final CategoryLoader adapter;
    /**
     * Holds one HashMap per item in display order, so the clicked index must line up with this
     * list. The constructor stores the list reference itself, so later changes to the list are
     * seen at click time.
     */
    public final ArrayList items;

    public ContentDetailsClickListener(CategoryLoader categoryLoader, ArrayList arrayList, int i) {
        this.mode = i;
        this.adapter = categoryLoader;
        this.items = arrayList;
    }

    @Override
    public final void onItemClick(int i) {
        // An index outside the list throws IndexOutOfBoundsException, and a stored value that is
        // not a String throws ClassCastException. A missing key is passed on as null rather than
        // failing here.
        switch (this.mode) {
            case 0:
                // The map is fetched again for each of the eighteen fields. Arguments follow the
                // parameter order of startSeriesDetails, so moving a key here sends its value to
                // the wrong parameter. For example, item 2 holding content_code "A1" passes "A1"
                // as the first value after the activity.
                HomeActivity.startSeriesDetails(this.adapter.activity, (String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_director"), (String) ((HashMap) this.items.get(i)).get("content_actors"), (String) ((HashMap) this.items.get(i)).get("content_year"), (String) ((HashMap) this.items.get(i)).get("content_studio"), (String) ((HashMap) this.items.get(i)).get("content_rating"), (String) ((HashMap) this.items.get(i)).get("content_imdbrating"), (String) ((HashMap) this.items.get(i)).get("content_country"), (String) ((HashMap) this.items.get(i)).get("content_audio"), (String) ((HashMap) this.items.get(i)).get("content_subtitles"), (String) ((HashMap) this.items.get(i)).get("content_description"), (String) ((HashMap) this.items.get(i)).get("available_res"), (String) ((HashMap) this.items.get(i)).get("content_seasons"), (String) ((HashMap) this.items.get(i)).get("content_tags"));
                return;
            case 1:
                // Same call as mode 0. Keys and their order must be kept in step with the other
                // branches, or screens opened from different modes will start to differ.
                HomeActivity.startSeriesDetails(this.adapter.activity, (String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_director"), (String) ((HashMap) this.items.get(i)).get("content_actors"), (String) ((HashMap) this.items.get(i)).get("content_year"), (String) ((HashMap) this.items.get(i)).get("content_studio"), (String) ((HashMap) this.items.get(i)).get("content_rating"), (String) ((HashMap) this.items.get(i)).get("content_imdbrating"), (String) ((HashMap) this.items.get(i)).get("content_country"), (String) ((HashMap) this.items.get(i)).get("content_audio"), (String) ((HashMap) this.items.get(i)).get("content_subtitles"), (String) ((HashMap) this.items.get(i)).get("content_description"), (String) ((HashMap) this.items.get(i)).get("available_res"), (String) ((HashMap) this.items.get(i)).get("content_seasons"), (String) ((HashMap) this.items.get(i)).get("content_tags"));
                return;
            case 2:
                // Mode 2 behaves exactly like modes 0 and 1.
                HomeActivity.startSeriesDetails(this.adapter.activity, (String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_director"), (String) ((HashMap) this.items.get(i)).get("content_actors"), (String) ((HashMap) this.items.get(i)).get("content_year"), (String) ((HashMap) this.items.get(i)).get("content_studio"), (String) ((HashMap) this.items.get(i)).get("content_rating"), (String) ((HashMap) this.items.get(i)).get("content_imdbrating"), (String) ((HashMap) this.items.get(i)).get("content_country"), (String) ((HashMap) this.items.get(i)).get("content_audio"), (String) ((HashMap) this.items.get(i)).get("content_subtitles"), (String) ((HashMap) this.items.get(i)).get("content_description"), (String) ((HashMap) this.items.get(i)).get("available_res"), (String) ((HashMap) this.items.get(i)).get("content_seasons"), (String) ((HashMap) this.items.get(i)).get("content_tags"));
                return;
            case 3:
                // Mode 3 also makes the identical call with the same eighteen keys in the same
                // order.
                HomeActivity.startSeriesDetails(this.adapter.activity, (String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_director"), (String) ((HashMap) this.items.get(i)).get("content_actors"), (String) ((HashMap) this.items.get(i)).get("content_year"), (String) ((HashMap) this.items.get(i)).get("content_studio"), (String) ((HashMap) this.items.get(i)).get("content_rating"), (String) ((HashMap) this.items.get(i)).get("content_imdbrating"), (String) ((HashMap) this.items.get(i)).get("content_country"), (String) ((HashMap) this.items.get(i)).get("content_audio"), (String) ((HashMap) this.items.get(i)).get("content_subtitles"), (String) ((HashMap) this.items.get(i)).get("content_description"), (String) ((HashMap) this.items.get(i)).get("available_res"), (String) ((HashMap) this.items.get(i)).get("content_seasons"), (String) ((HashMap) this.items.get(i)).get("content_tags"));
                return;
            default:
                // Any mode other than 0 to 3, negative values included, falls here and still opens
                // the details screen with the same fields.
                HomeActivity.startSeriesDetails(this.adapter.activity, (String) ((HashMap) this.items.get(i)).get("content_code"), (String) ((HashMap) this.items.get(i)).get("content_name_en"), (String) ((HashMap) this.items.get(i)).get("content_youtubeid"), (String) ((HashMap) this.items.get(i)).get("content_poster"), (String) ((HashMap) this.items.get(i)).get("content_background"), (String) ((HashMap) this.items.get(i)).get("content_director"), (String) ((HashMap) this.items.get(i)).get("content_actors"), (String) ((HashMap) this.items.get(i)).get("content_year"), (String) ((HashMap) this.items.get(i)).get("content_studio"), (String) ((HashMap) this.items.get(i)).get("content_rating"), (String) ((HashMap) this.items.get(i)).get("content_imdbrating"), (String) ((HashMap) this.items.get(i)).get("content_country"), (String) ((HashMap) this.items.get(i)).get("content_audio"), (String) ((HashMap) this.items.get(i)).get("content_subtitles"), (String) ((HashMap) this.items.get(i)).get("content_description"), (String) ((HashMap) this.items.get(i)).get("available_res"), (String) ((HashMap) this.items.get(i)).get("content_seasons"), (String) ((HashMap) this.items.get(i)).get("content_tags"));
        }
    }
}
