package it.sephiroth.android.library.widget;

/**
 * Stand-in (the HListView library is not available): called by {@link HListView} when an item
 * is clicked, with the item's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
