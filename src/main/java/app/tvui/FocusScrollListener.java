/*
 * Reacts to focus changes on one horizontal row of the Tv_Home screen. When the row gains focus,
 * it scrolls Tv_Home's shared vertical container catScroll so the row comes into view and sets the
 * row's selector to the drawable given at construction. When the row loses focus, it replaces the
 * selector with a transparent ColorDrawable, so only the focused row shows a highlight. kind picks
 * which list field of Tv_Home an instance handles.
 */
package app.tvui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;
import it.sephiroth.android.library.widget.HListView;

//
// Focus listener for the home rows: scrolls to the focused row and shows its selector.
//
public final class FocusScrollListener implements View.OnFocusChangeListener {

    /**
     * Selector shown while the row has focus. It is only read; the blur branch swaps in a
     * transparent drawable through a local variable without touching this field.
     */
    public final Drawable drawable;

    /**
     * Row index: 0 listTv, 1 listXx, 2 listFv, 3 listDc, 4 listFr, 5 listKd, 6 listMv, 7 listOt, 8
     * listSp, 9 listSpl, 10 listNw, and any other value, negative ones included, listEn.
     */
    public final int kind;

    /**
     * Screen that owns the rows, the scroll container catScroll and the offset catTopOffset; these
     * fields are read on each focus change, so they must be set before the first one.
     */
    public final Tv_Home home;

    public FocusScrollListener(Tv_Home tv_Home, Drawable drawable, int kind) {
        this.kind = kind;
        this.home = tv_Home;
        this.drawable = drawable;
    }

    /**
     * Reads the row list from home when the event fires, not at construction, so a list replaced
     * later on home is the one updated. Each branch ends by setting the selector on the same list
     * it scrolled to.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int kind = this.kind;
        final Tv_Home tv_Home = this.home;
        Drawable drawable = this.drawable;
        switch (kind)
        {
            // The first row scrolls to y = 0, the top of catScroll, rather than to an offset
            // computed from its own bounds.
            case 0:
                HListView listTv;
                if (hasFocus) {
                    tv_Home.catScroll.smoothScrollTo(0, 0);
                    listTv = tv_Home.listTv;
                } else {
                    listTv = tv_Home.listTv;
                    // Colour 0 is fully transparent, so the blurred row shows no highlight; a
                    // fresh drawable is created on every blur.
                    drawable = new ColorDrawable(0);
                }
                listTv.setSelector(drawable);
                return;
            case 1:
                HListView listXx;
                if (hasFocus) {
                    listXx = tv_Home.listXx;
                    // The target y is the row's bottom edge within its parent plus catTopOffset.
                    // For example, a bottom of 400 and an offset of 120 scroll to 520.
                    // catTopOffset is an Integer unboxed here, so it must be non-null before the
                    // row gets focus.
                    int vTop = listXx.getBottom() + tv_Home.catTopOffset.intValue();
                    // Logs the computed target under a tag naming the row; rows 2 to 11 repeat
                    // this pattern with their own tag.
                    Log.d("scrolltarget XXX", String.valueOf(vTop));
                    // smoothScrollTo animates instead of jumping, and the scroll view clamps the
                    // target to its scroll range.
                    tv_Home.catScroll.smoothScrollTo(0, vTop);
                } else {
                    listXx = tv_Home.listXx;
                    drawable = new ColorDrawable(0);
                }
                listXx.setSelector(drawable);
                return;
            case 2:
                HListView listFv;
                if (hasFocus) {
                    listFv = tv_Home.listFv;
                    int vBottom = listFv.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget FV", String.valueOf(vBottom));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom);
                } else {
                    listFv = tv_Home.listFv;
                    drawable = new ColorDrawable(0);
                }
                listFv.setSelector(drawable);
                return;
            case 3:
                HListView listDc;
                if (hasFocus) {
                    listDc = tv_Home.listDc;
                    int vBottom2 = listDc.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget DC", String.valueOf(vBottom2));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom2);
                } else {
                    listDc = tv_Home.listDc;
                    drawable = new ColorDrawable(0);
                }
                listDc.setSelector(drawable);
                return;
            case 4:
                HListView listFr;
                if (hasFocus) {
                    listFr = tv_Home.listFr;
                    int vBottom3 = listFr.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget FR", String.valueOf(vBottom3));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom3);
                } else {
                    listFr = tv_Home.listFr;
                    drawable = new ColorDrawable(0);
                }
                listFr.setSelector(drawable);
                return;
            case 5:
                HListView listKd;
                if (hasFocus) {
                    listKd = tv_Home.listKd;
                    int vBottom4 = listKd.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget KD", String.valueOf(vBottom4));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom4);
                } else {
                    listKd = tv_Home.listKd;
                    drawable = new ColorDrawable(0);
                }
                listKd.setSelector(drawable);
                return;
            case 6:
                HListView listMv;
                if (hasFocus) {
                    listMv = tv_Home.listMv;
                    int vBottom5 = listMv.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget MV", String.valueOf(vBottom5));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom5);
                } else {
                    listMv = tv_Home.listMv;
                    drawable = new ColorDrawable(0);
                }
                listMv.setSelector(drawable);
                return;
            case 7:
                HListView listOt;
                if (hasFocus) {
                    listOt = tv_Home.listOt;
                    int vBottom6 = listOt.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget OT", String.valueOf(vBottom6));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom6);
                } else {
                    listOt = tv_Home.listOt;
                    drawable = new ColorDrawable(0);
                }
                listOt.setSelector(drawable);
                return;
            case 8:
                HListView listSp;
                if (hasFocus) {
                    listSp = tv_Home.listSp;
                    int vBottom7 = listSp.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget SP", String.valueOf(vBottom7));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom7);
                } else {
                    listSp = tv_Home.listSp;
                    drawable = new ColorDrawable(0);
                }
                listSp.setSelector(drawable);
                return;
            case 9:
                HListView listSpl;
                if (hasFocus) {
                    listSpl = tv_Home.listSpl;
                    int vBottom8 = listSpl.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget SPL", String.valueOf(vBottom8));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom8);
                } else {
                    listSpl = tv_Home.listSpl;
                    drawable = new ColorDrawable(0);
                }
                listSpl.setSelector(drawable);
                return;
            case 10:
                HListView listNw;
                if (hasFocus) {
                    listNw = tv_Home.listNw;
                    int vBottom9 = listNw.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget TNW", String.valueOf(vBottom9));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom9);
                } else {
                    listNw = tv_Home.listNw;
                    drawable = new ColorDrawable(0);
                }
                listNw.setSelector(drawable);
                return;
            // Reached by kind 11 and by any value not listed above, so an out-of-range kind still
            // drives listEn.
            default:
                HListView listEn;
                if (hasFocus) {
                    listEn = tv_Home.listEn;
                    int vBottom10 = listEn.getBottom() + tv_Home.catTopOffset.intValue();
                    Log.d("scrolltarget EN", String.valueOf(vBottom10));
                    tv_Home.catScroll.smoothScrollTo(0, vBottom10);
                } else {
                    listEn = tv_Home.listEn;
                    drawable = new ColorDrawable(0);
                }
                listEn.setSelector(drawable);
                return;
        }
    }
}
