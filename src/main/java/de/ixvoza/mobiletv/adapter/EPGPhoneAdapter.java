/*
 * List adapter for EpgRenderable rows that also serves a PinnedSectionListView. Each row reports
 * its own enabled state, and one view type is declared per EpgViewType value.
 */
package de.ixvoza.mobiletv.adapter;

import de.ixvoza.mobiletv.interfaces.EpgRenderable;
import de.ixvoza.mobiletv.view.PinnedSectionListView;

public class EPGPhoneAdapter extends RenderableAdapter<EpgRenderable> implements
        PinnedSectionListView.PinnedSectionListAdapter {

    @Override
    public int getViewTypeCount() {
        return EpgRenderable.EpgViewType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // A row is pinned only when its position equals the ordinal of EPG_TITLE.
        return EpgRenderable.EpgViewType.EPG_TITLE.ordinal() == position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
