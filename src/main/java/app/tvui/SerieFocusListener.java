/*
 * Reacts to focus changes on the series details screen by index. Indices 0 and 1 are the seasons
 * and episodes grids: while focused they show the selector drawable and scroll the body to the
 * selected item's bottom plus 10 pixels. When focus leaves, they make the selector transparent and
 * scroll the body to the top. Any other index colours the close image's background yellow while
 * focused and transparent otherwise.
 */
package app.tvui;

import android.view.View;

import com.bgnung.android.R;
import com.melvizo.tvapp.SerieDetails;

public final class SerieFocusListener implements View.OnFocusChangeListener {
    public final SerieDetails details;
    public final int index;

    public SerieFocusListener(SerieDetails serieDetails, int i) {
        this.index = i;
        this.details = serieDetails;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int bottom;
        switch (this.index) {
            case 0: {
                bottom = 0;
                try {
                    // e.g. a selected cell whose bottom is 300 gives a scroll target of 310; with
                    // no selected view the call throws and the target stays 0.
                    bottom = this.details.seasonsGrid.getSelectedView().getBottom() + 10;
                } catch (Exception ignored) {
                    // keep scrolling to the top when no item can be measured
                }
                if (hasFocus) {
                    // The selector is swapped so a highlight shows only while the grid itself
                    // holds focus.
                    this.details.seasonsGrid.setSelector(R.drawable.selector);
                    this.details.bodyScroll.smoothScrollTo(0, bottom);
                    return;
                }
                this.details.seasonsGrid.setSelector(R.color.transparent);
                this.details.bodyScroll.smoothScrollTo(0, 0);
                return;
            }
            case 1: {
                bottom = 0;
                try {
                    bottom = this.details.episodesGrid.getSelectedView().getBottom() + 10;
                } catch (Exception ignored) {
                    // keep scrolling to the top when no item can be measured
                }
                if (hasFocus) {
                    this.details.bodyScroll.smoothScrollTo(0, bottom);
                    this.details.episodesGrid.setSelector(R.drawable.selector);
                    return;
                }
                this.details.bodyScroll.smoothScrollTo(0, 0);
                this.details.episodesGrid.setSelector(R.color.transparent);
                return;
            }
            default:
                // Only the background changes; this branch does no scrolling.
                this.details.closeImage.setBackgroundResource(hasFocus ? R.color.yellow : R.color.transparent);
                return;
        }
    }
}
