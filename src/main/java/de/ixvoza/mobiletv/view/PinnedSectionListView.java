/*
 * A ListView subclass that adds nothing to drawing or scrolling: it declares the adapter interface
 * for section rows and a shadow switch with no effect, so on screen it behaves as a plain
 * ListView.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for lists with section rows. Section rows scroll like any other row here; there is no
 * pinned copy at the top and so no shadow under it.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter of a PinnedSectionListView: tells which view types are section rows.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No pinned row is drawn, so there is no shadow to show or hide.
     */
    public void setShadowVisible(boolean visible) {
    }
}
