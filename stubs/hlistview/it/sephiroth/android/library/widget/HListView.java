package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the horizontal list view of the HListView library (it.sephiroth.android.library),
 * which is not available: the adapter's views are laid out in one scrolling row. The row itself
 * takes focus; DPAD left/right move the selection, DPAD center/enter clicks it (a long press
 * long-clicks it), and the selector is drawn behind the selected item. Touch clicks on an item
 * work too.
 */
public class HListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private Drawable selector;
    private int selected;
    private boolean centerDown;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setHorizontalScrollBarEnabled(false);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = listAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        selected = 0;
        fill();
    }

    public void setSelector(Drawable drawable) {
        selector = drawable;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    /** Rebuilds the row from the adapter. */
    private void fill() {
        // Every item view is built at once with no view to reuse and placed in one row, unlike the
        // library's HListView, which, like ListView, builds and recycles only the views in sight.
        row.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(v -> performItemClick(position));
            item.setOnLongClickListener(v -> performItemLongClick(position));
            row.addView(item);
        }
        if (selected >= count) {
            selected = Math.max(count - 1, 0);
        }
        invalidate();
    }

    private void performItemClick(int position) {
        selected = position;
        invalidate();
        if (clickListener != null) {
            clickListener.onItemClick(position);
        }
    }

    private boolean performItemLongClick(int position) {
        if (longClickListener == null) {
            return false;
        }
        longClickListener.onItemLongClick(position);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int count = row.getChildCount();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int next = selected + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
                if (next < 0 || next >= count) {
                    // At either end the key moves focus out of the row.
                    return false;
                }
                selected = next;
                View child = row.getChildAt(next);
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
                invalidate();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                event.startTracking();
                centerDown = count > 0;
                return centerDown;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /** Keys move the selection (onKeyDown), never scroll the row by pages. */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && selected < row.getChildCount()
                && performItemLongClick(selected)) {
            // A handled long press is not also a click.
            centerDown = false;
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (centerDown && !event.isCanceled() && selected < row.getChildCount()) {
                performItemClick(selected);
            }
            centerDown = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View child = row.getChildAt(selected);
        if (selector != null && child != null) {
            selector.setBounds(row.getLeft() + child.getLeft(), row.getTop() + child.getTop(), row.getLeft() + child.getRight(), row.getTop() + child.getBottom());
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
