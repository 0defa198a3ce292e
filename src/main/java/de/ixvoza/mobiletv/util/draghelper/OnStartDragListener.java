/*
 * Lets a row ask its list to start a manual drag.
 */
package de.ixvoza.mobiletv.util.draghelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked to start dragging a row, e.g. when its handle is touched.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
