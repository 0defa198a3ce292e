/*
 * Shared base for RecyclerView adapters that show a list of Channel objects. It holds the list and
 * a layout inflater for subclasses, answers count and item lookups, and can drop cached preview
 * and current-show images for a range of rows. Subclasses create and bind the view holders. Until
 * setChannels is called, the count is zero.
 */
package de.ixvoza.mobiletv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;

import java.util.List;

public abstract class BaseChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the application object rather than an Activity, so the field is set as soon as
     * the adapter is constructed.
     */
    LayoutInflater mInflater = (LayoutInflater) BaseApplication.Instance.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    List<Channel> mChannelList;

    public void setChannels(List<Channel> channelList) {
        this.mChannelList = channelList;
        this.notifyDataSetChanged();
    }


    public int getItemCount() {
        return mChannelList != null ? mChannelList.size() : 0;
    }

    public Channel getItem(int position) {
        // A null or empty list gives a fresh Channel instead of throwing. A non-empty list is
        // indexed directly, so a position past its end still throws.
        return mChannelList != null && mChannelList.size() > 0 ? mChannelList.get(position) : new Channel();
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Both bounds are inclusive. The list must be non-null and must reach toPosition. A negative
     * bound skips the whole loop and the refresh as well.
     */
    public void invalidatePreviews(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && toPosition >= 0) {
            while (fromPosition <= toPosition) {
                if (mChannelList.get(fromPosition).previewImage != null) {
                    BaseApplication.Picasso.invalidate(mChannelList.get(fromPosition).previewImage);
                }

                Show currentShow = ChannelController.getCurrentShow(mChannelList.get(fromPosition));
                if (currentShow != null && currentShow.imageUrl != null) {
                    BaseApplication.Picasso.invalidate(currentShow.imageUrl);
                }
                fromPosition++;
            }

            this.notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
