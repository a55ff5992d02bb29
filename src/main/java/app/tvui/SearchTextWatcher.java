/*
 * Runs a search on every text change by clicking the activity's search button, so results follow
 * each keystroke, paste or deletion.
 */
package app.tvui;

import android.text.Editable;
import android.text.TextWatcher;

import com.melvizo.tvapp.SearchActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final SearchActivity activity;

    public SearchTextWatcher(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // This fires during the change, before afterTextChanged. The other two callbacks are
        // empty.
        activity.btnSearch.performClick();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
