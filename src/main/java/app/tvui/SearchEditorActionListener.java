/*
 * Makes any keyboard action in the search field, whatever its action id, trigger the same search
 * as clicking the search button.
 */
package app.tvui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.melvizo.tvapp.SearchActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchActivity activity;

    public SearchEditorActionListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        activity.btnSearch.performClick();
        // Returning true marks the action handled, so the editor's default handling for it does
        // not run.
        return true;
    }
}
