/*
 * Lets a touch-helper callback report row moves and swipes back to the adapter that owns the rows.
 */
package de.ixvoza.mobiletv.util.draghelper;

/**
 * Adapter side of a drag-and-swipe list: receives the moves and dismissals of its rows.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Returns true when the row was moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
