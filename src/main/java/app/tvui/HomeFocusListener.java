/*
 * Scrolls the home screen's vertical category scroller when a category row gains focus, picking
 * the row by the index given at construction. For most indices the target y is that row's bottom
 * edge plus catScrollOffset, which is logged and then passed to smoothScrollTo. Index 2 scrolls
 * back to the top instead. Losing focus never scrolls.
 */
package app.tvui;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

public final class HomeFocusListener implements View.OnFocusChangeListener {
    public final HomeActivity activity;
    /**
     * Indices 4 and 5 both measure catListR; every index outside 0–9, negative ones included,
     * falls to catListSR.
     */
    public final int index;

    public HomeFocusListener(HomeActivity homeActivity, int i) {
        this.index = i;
        this.activity = homeActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int bottom;
        switch (this.index) {
            case 0:
                if (hasFocus) {
                    // getBottom is in pixels relative to the row's parent, e.g. a bottom of 640
                    // with an offset of 120 scrolls to y 760; a null catScrollOffset throws on
                    // unboxing.
                    bottom = this.activity.catListTGS.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget TGS", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 1:
                if (hasFocus) {
                    bottom = this.activity.catListUpd.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget Upd", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 2:
                if (hasFocus) {
                    // The only index that ignores row position and offset.
                    this.activity.catScroll.smoothScrollTo(0, 0);
                    return;
                }
                return;
            case 3:
                if (hasFocus) {
                    bottom = this.activity.catListTv.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget PopTV", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 4:
                if (hasFocus) {
                    bottom = this.activity.catListR.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget TV Recent", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 5:
                if (hasFocus) {
                    // Same row and offset as index 4; only the log tag differs.
                    bottom = this.activity.catListR.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget Recent", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 6:
                if (hasFocus) {
                    bottom = this.activity.catListNS.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget NewSeries", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 7:
                if (hasFocus) {
                    bottom = this.activity.catListOGS.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget OGS", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 8:
                if (hasFocus) {
                    bottom = this.activity.catListPopS.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget PopS", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 9:
                if (hasFocus) {
                    bottom = this.activity.catListPopV.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget PopV", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            default:
                if (hasFocus) {
                    bottom = this.activity.catListSR.getBottom() + this.activity.catScrollOffset.intValue();
                    Log.d("scrolltarget SR", String.valueOf(bottom));
                    this.activity.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
        }
    }
}
