/*
 * Channel list rows whose clicks are passed back to the hosting fragment. With an EpgPhoneFragment
 * the tapped channel is only selected. With a NowTVFragment it is selected and its stream started.
 * Any other parent ignores the click.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.fragment.NowTVFragment;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.viewholder.JetztImTvChannelItemViewHolder;

public class JetztImTvChannelListAdapter extends BaseChannelListAdapter {
    private Fragment parentFragment;

    public JetztImTvChannelListAdapter(Fragment parentFragment) {
        super();
        this.parentFragment = parentFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JetztImTvChannelItemViewHolder(mInflater.inflate(R.layout.item_jetzt_im_tv_channel_list, parent, false));
    }

    /**
     * Rows read the inherited mChannelList directly, so a non-null list must have been set before
     * binding. The last row is flagged, and favorite is always false.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((JetztImTvChannelItemViewHolder) holder).update(mChannelList.get(position), position, position == getItemCount() - 1, false, v -> {
            if (parentFragment instanceof EpgPhoneFragment) {
                ((EpgPhoneFragment) parentFragment).selectChannel(mChannelList.get(position), true);
            } else if (parentFragment instanceof NowTVFragment) {
                ((NowTVFragment) parentFragment).selectChannel(mChannelList.get(position), true);
                ((NowTVFragment) parentFragment).startStream(mChannelList.get(position));
            }
        });
    }
}
