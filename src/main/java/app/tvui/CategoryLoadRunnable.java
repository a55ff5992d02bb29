/*
 * Defers one category load until a 600 ms debounce has passed. The listener posts an instance
 * carrying the selection token current at posting time, and run compares that token with the
 * activity's live selectToken, so in a burst of selections only the most recent posting loads.
 */
package app.tvui;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.HashMap;

/**
 * Runs a delayed category load. If the activity's selectToken has changed since expectedId was
 * captured, the load is skipped.
 */
public final class CategoryLoadRunnable implements Runnable {
    public final CategorySelectListener owner;
    /**
     * Token captured when the runnable was posted.
     */
    public final int expectedId;
    /**
     * Position in categoryList to load.
     */
    public final int index;

    public CategoryLoadRunnable(CategorySelectListener owner, int expectedId, int index) {
        this.owner = owner;
        this.expectedId = expectedId;
        this.index = index;
    }

    @Override
    public final void run() {
        TvExoPlayerActivityNative activity = this.owner.activity;
        int current = activity.selectToken;
        if (current == expectedId) {
            // index must be within categoryList, and the entry must hold a String under
            // "category_id".
            HashMap hashedCategory = (HashMap) (activity.categoryList).get(index);
            String categoryId = (String) hashedCategory.get("category_id");
            TvExoPlayerActivityNative.loadCategory(activity, categoryId);
        }
    }
}
