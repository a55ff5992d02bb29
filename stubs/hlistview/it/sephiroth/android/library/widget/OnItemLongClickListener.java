package it.sephiroth.android.library.widget;

/**
 * Stand-in (the HListView library is not available): called by {@link HListView} when an item
 * is long-clicked, with the item's adapter position.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(int position);
}
