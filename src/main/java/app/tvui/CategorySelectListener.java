/*
 * Reacts to selection changes in either the player's category list or its channel list, as chosen
 * by kind. For categories it hides the controls, highlights the new item, returns focus to the
 * category gallery and loads the category. The first selection loads at once, and later ones go
 * through a CategoryLoadRunnable posted 600 ms later. Bursts are debounced through
 * activity.selectToken: each selection writes a new random token, and only a runnable whose
 * captured token still matches performs the load.
 */
package app.tvui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bgnung.android.R;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.HashMap;
import java.util.Random;

//
// Item-selected listener for the category and channel lists of the player.
//
public final class CategorySelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * Selects the behaviour: 0 handles the category list, and any other value handles the channel
     * list.
     */
    public final int kind;
    public final TvExoPlayerActivityNative activity;
    /**
     * The last item this listener highlighted, or null before the first selection.
     */
    public View selectedView;

    public CategorySelectListener(TvExoPlayerActivityNative activity, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.selectedView = null;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        int kind = this.kind;
        TvExoPlayerActivityNative activity = this.activity;
        switch (kind)
        {
            case 0:
                activity.toggleControls(Boolean.FALSE);
                // The newly selected item is marked selected and drawn fully opaque.
                view.setSelected(true);
                view.setAlpha(1.0f);
                View view2 = this.selectedView;
                if (view2 != null) {
                    TextView textView = view2.findViewById(R.id.txtCatName);
                }
                TextView textView2 = view.findViewById(R.id.txtCatName);
                // Remembered so the next selection can reach the previously selected item.
                this.selectedView = view;
                // Focus goes back to the category gallery after the controls are hidden.
                activity.categoryGallery.requestFocus();
                // The token is drawn from 99..9998 (nextInt(9900) gives 0..9899, plus 99), so it
                // is never zero. Only the first selection takes the immediate branch below. Each
                // later selection replaces the token within the 600 ms delay, and the runnable
                // carries the value current when it was posted.
                if (activity.selectToken != 0)
                {
                    // A category was already loaded: debounce the next load with a fresh token.
                    Boolean bool = Boolean.TRUE;
                    // The pending load is flagged for the whole delay, before any load starts.
                    activity.loadingChannels = bool;
                    activity.selectToken = new Random().nextInt(9900) + 99;
                    // Example: selecting items 2 and then 3 within 600 ms posts two runnables with
                    // tokens such as 512 and 4301. When the first runs, the token is already 4301,
                    // so it does nothing and only item 3's category loads.
                    new Handler().postDelayed(new CategoryLoadRunnable(this, activity.selectToken, position), 600L);
                } else {
                    // This is the first selection: the category loads at once. It also leaves a
                    // nonzero token, so every later selection goes through the delayed path.
                    activity.selectToken = new Random().nextInt(9900) + 99;
                    // The position must index categoryList, and that entry must be a HashMap.
                    TvExoPlayerActivityNative.loadCategory(activity, (String) ((HashMap) activity.categoryList.get(position)).get("category_id"));
                }
                return;
            // The channel list path highlights and records the item but starts no load and leaves
            // selectToken untouched.
            default:
                activity.toggleControls(Boolean.FALSE);
                view.setSelected(true);
                view.setAlpha(1.0f);
                activity.channelListFocused.booleanValue();
                this.selectedView = view;
                return;
        }
    }

    /**
     * Clearing the selection does nothing here, and selectedView keeps the last highlighted item.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
