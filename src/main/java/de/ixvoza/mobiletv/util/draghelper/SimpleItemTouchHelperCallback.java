/*
 * Turns ItemTouchHelper's drag and swipe callbacks into adapter positions and passes them to the
 * wrapped ItemTouchHelperAdapter.
 */
package de.ixvoza.mobiletv.util.draghelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes vertical drags and sideways swipes of a list on to its ItemTouchHelperAdapter. Drags are
 * started through OnStartDragListener, not by a long press.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press turned off, a drag starts only when ItemTouchHelper.startDrag is called.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // START and END follow the layout direction, so swipes behave the same in right-to-left
        // layouts.
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's answer is passed back; true tells ItemTouchHelper that the move happened.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position can be RecyclerView.NO_POSITION if the adapter changed in the meantime.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
