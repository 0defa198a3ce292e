/*
 * Binds the state layout, video container and channel list of HomeChannelListFragment from its
 * root view, and on unbind sets those fields back to null.
 */
package de.ixvoza.mobiletv.fragment.home;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

import io.hipteam.statelayoutlib.StateLayout;

public class HomeChannelListFragment_ViewBinding implements Unbinder {
    private HomeChannelListFragment target;

    public HomeChannelListFragment_ViewBinding(HomeChannelListFragment target, View source) {
        this.target = target;

        // Butter Knife throws when a required view is missing or has another type, and the message
        // names the field.
        target.stateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'stateLayout'", StateLayout.class);
        target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.preview_video_container, "field 'mVideoContainer'", RelativeLayout.class);
        target.mChannelList = Utils.findRequiredViewAsType(source, R.id.channel_list, "field 'mChannelList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HomeChannelListFragment target = this.target;
        // A second unbind fails, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stateLayout = null;
        target.mVideoContainer = null;
        target.mChannelList = null;
    }
}
