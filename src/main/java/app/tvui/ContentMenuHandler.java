/*
 * Handles clicks and long clicks on a content list whose rows are HashMaps of string fields, such
 * as content_type, content_code, have_package and many content_* details. A click dispatches on
 * content_type. A tv or movie row opens only when have_package is "1" and otherwise shows a
 * not-allowed toast; a serie or series row opens details without that check. A long click stores
 * the row's type and code on HomeActivity and asks for confirmation before removing the row from
 * viewing history; the removal itself is left to the OK button's listener. The owning task's
 * activity must be a HomeActivity, because each handled path casts it to one.
 */
package app.tvui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bgnung.android.R;
import com.melvizo.tvapp.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import it.sephiroth.android.library.widget.OnItemClickListener;
import it.sephiroth.android.library.widget.OnItemLongClickListener;

public final class ContentMenuHandler implements OnItemClickListener, OnItemLongClickListener {
    /**
     * Only its activity is read here. The long-click path also hands the whole task to the OK
     * listener.
     */
    public final ActivityApiTask adapter;
    /**
     * Rows are indexed by the position the list widget reports, and each row is a HashMap with
     * String values.
     */
    public final ArrayList items;

    public ContentMenuHandler(ActivityApiTask adapter, ArrayList items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public final void onItemLongClick(int i) {
        ActivityApiTask task = this.adapter;
        ArrayList rows = this.items;
        // Both maps are the same row; a position outside the list throws.
        HashMap hashMap = (HashMap) rows.get(i);
        HashMap hashMap2 = (HashMap) rows.get(i);
        HomeActivity homeActivity = (HomeActivity) task.activity;
        String contentType = (String) hashMap.get("content_type");
        // The OK listener is built from the task alone, so the row to remove is known only through
        // these activity fields. A second long click before confirming overwrites them.
        homeActivity.removeContentType = contentType;
        String contentCode = (String) hashMap2.get("content_code");
        homeActivity.removeContentCode = contentCode;
        Log.d("removeContent", contentType + ": " + contentCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
        // Because it is not cancelable, back and outside taps do not dismiss the dialog; only OK
        // or Cancel close it.
        builder.setTitle("Are you sure to remove from your viewing history?").setCancelable(false).setPositiveButton("OK", new DialogClickListener(1, task)).setNegativeButton("Cancel", new HistoryDialogClickListener(0));
        AlertDialog dialog = builder.create();
        // show() must come before getButton below, because an AlertDialog's buttons exist only
        // once it has been shown.
        dialog.show();
        // On phones the dialog spans the full width; on other screen types it keeps its default
        // size.
        if (Objects.equals(HomeActivity.screenType, "phone")) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focus starts on Cancel.
        android.widget.Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        android.widget.Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        cancelButton.requestFocus();
        // Both buttons share the activity's buttonParams and the same background.
        LinearLayout.LayoutParams layoutParams = homeActivity.buttonParams;
        cancelButton.setLayoutParams(layoutParams);
        okButton.setLayoutParams(layoutParams);
        cancelButton.setBackgroundResource(R.drawable.buttons);
        okButton.setBackgroundResource(R.drawable.buttons);
    }

    @Override
    public final void onItemClick(int i) {
        ActivityApiTask task = this.adapter;
        ArrayList rows = this.items;
        // These are separate ifs, but a type equals at most one of tv, movie, serie or series, so
        // at most one branch runs per click.
        if (((String) ((HashMap) rows.get(i)).get("content_type")).equals("tv")) {
            if (((String) ((HashMap) rows.get(i)).get("have_package")).equals("1")) {
                // The channel's id, icon and name go into static HomeActivity fields, because
                // playLastChannel takes no arguments.
                HomeActivity.lastChannelId = (String) ((HashMap) rows.get(i)).get("content_code");
                HomeActivity.lastChannelIcon = (String) ((HashMap) rows.get(i)).get("content_poster");
                HomeActivity.lastChannelName = (String) ((HashMap) rows.get(i)).get("content_name");
                ((HomeActivity) task.activity).playLastChannel();
            } else {
                HomeActivity homeActivity = (HomeActivity) task.activity;
                Toast.makeText(homeActivity.getApplicationContext(), homeActivity.getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
            }
        }
        if (((String) ((HashMap) rows.get(i)).get("content_type")).equals("movie")) {
            // Twenty row fields are passed by position, so their order must match the parameters,
            // ending with content_lastpos and has_mkv.
            if (((String) ((HashMap) rows.get(i)).get("have_package")).equals("1")) {
                ((HomeActivity) task.activity).startMovieDetails((String) ((HashMap) rows.get(i)).get("content_code"), (String) ((HashMap) rows.get(i)).get("content_name_en"), (String) ((HashMap) rows.get(i)).get("content_youtubeid"), (String) ((HashMap) rows.get(i)).get("content_poster"), (String) ((HashMap) rows.get(i)).get("content_background"), (String) ((HashMap) rows.get(i)).get("content_director"), (String) ((HashMap) rows.get(i)).get("content_actors"), (String) ((HashMap) rows.get(i)).get("content_year"), (String) ((HashMap) rows.get(i)).get("content_studio"), (String) ((HashMap) rows.get(i)).get("content_country"), (String) ((HashMap) rows.get(i)).get("content_runtime"), (String) ((HashMap) rows.get(i)).get("content_rating"), (String) ((HashMap) rows.get(i)).get("content_imdbrating"), (String) ((HashMap) rows.get(i)).get("available_res"), (String) ((HashMap) rows.get(i)).get("content_description"), (String) ((HashMap) rows.get(i)).get("content_audio"), (String) ((HashMap) rows.get(i)).get("content_audio_id"), (String) ((HashMap) rows.get(i)).get("content_subtitles"), (String) ((HashMap) rows.get(i)).get("content_lastpos"), (String) ((HashMap) rows.get(i)).get("has_mkv"));
            } else {
                HomeActivity homeActivity2 = (HomeActivity) task.activity;
                Toast.makeText(homeActivity2.getApplicationContext(), homeActivity2.getResources().getString(R.string.txt_content_not_allow), Toast.LENGTH_SHORT).show();
            }
        }
        // Series rows skip the have_package check and read content_available_res rather than
        // available_res. Their 18 fields follow a different order from the movie call, with
        // country after the two ratings.
        if (((String) ((HashMap) rows.get(i)).get("content_type")).equals("serie") || ((String) ((HashMap) rows.get(i)).get("content_type")).equals("series")) {
            HomeActivity.startSeriesDetails((HomeActivity) task.activity, (String) ((HashMap) rows.get(i)).get("content_code"), (String) ((HashMap) rows.get(i)).get("content_name_en"), (String) ((HashMap) rows.get(i)).get("content_youtubeid"), (String) ((HashMap) rows.get(i)).get("content_poster"), (String) ((HashMap) rows.get(i)).get("content_background"), (String) ((HashMap) rows.get(i)).get("content_director"), (String) ((HashMap) rows.get(i)).get("content_actors"), (String) ((HashMap) rows.get(i)).get("content_year"), (String) ((HashMap) rows.get(i)).get("content_studio"), (String) ((HashMap) rows.get(i)).get("content_rating"), (String) ((HashMap) rows.get(i)).get("content_imdbrating"), (String) ((HashMap) rows.get(i)).get("content_country"), (String) ((HashMap) rows.get(i)).get("content_audio"), (String) ((HashMap) rows.get(i)).get("content_subtitles"), (String) ((HashMap) rows.get(i)).get("content_description"), (String) ((HashMap) rows.get(i)).get("content_available_res"), (String) ((HashMap) rows.get(i)).get("content_seasons"), (String) ((HashMap) rows.get(i)).get("content_tags"));
        }
    }
}
