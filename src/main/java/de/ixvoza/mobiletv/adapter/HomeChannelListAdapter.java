/*
 * Home-screen channel list that keeps its own list, filled by copying in setChannels. Tapping a
 * row posts a PlayChannelCarusel event on the application event bus, carrying the tapped channel
 * and all listed channels. The favorite flag given at construction is passed to every row's view
 * holder.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.viewholder.HomeChannelListItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeChannelListAdapter extends BaseChannelListAdapter {

    /**
     * Hides the inherited mChannelList. Each base method that reads a list is overridden here, so
     * all of them use this one, which is never null.
     */
    private List<Channel> mChannelList = new ArrayList<>();
    private boolean favorite = false;

    public HomeChannelListAdapter(boolean favorite) {
        super();
        this.favorite = favorite;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not show here. A null argument
     * throws in addAll.
     */
    public void setChannels(List<Channel> channelList) {
        mChannelList.clear();
        mChannelList.addAll(channelList);
        this.notifyDataSetChanged();
    }

    public void invalidatePreviews(int fromPosition, int toPosition) {
        // Unlike the base version, this skips positions past the end and null entries, so a range
        // wider than the list is accepted. For example, with size 3 and range 1..5, only positions
        // 1 and 2 are touched.
        if (fromPosition >= 0 && toPosition >= 0 && mChannelList.size() != 0) {
            while (fromPosition <= toPosition) {
                if (mChannelList.size() - 1 >= fromPosition) {
                    if (mChannelList.get(fromPosition) != null) {
                        if (mChannelList.get(fromPosition).previewImage != null) {
                            BaseApplication.Picasso.invalidate(mChannelList.get(fromPosition).previewImage);
                        }

                        Show currentShow = ChannelController.getCurrentShow(mChannelList.get(fromPosition));
                        if (currentShow != null && currentShow.imageUrl != null) {
                            BaseApplication.Picasso.invalidate(currentShow.imageUrl);
                        }
                    }
                }

                fromPosition++;
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    @Override
    public Channel getItem(int position) {
        return mChannelList.get(position);
    }

    public List<Channel> getChannelList() {
        return mChannelList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeChannelListItemViewHolder(mInflater.inflate(R.layout.fragment_home_channel_list_item, parent, false));
    }

    /**
     * The holder is told whether it is the last row through position == getItemCount() - 1. A
     * click posts the channel at the bound position together with a Channels built from the whole
     * list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((HomeChannelListItemViewHolder) holder).update(mChannelList.get(position), position, position == getItemCount() - 1, favorite, v ->
                BaseApplication.EventBus.post(new PlayChannelCarusel(mChannelList.get(position), new Channels(mChannelList), false)));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
