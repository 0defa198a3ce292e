/*
 * Editable RecyclerView list of favorite channels, working on its own copy of the favorites taken
 * at construction. Deletes through the row's delete icon, swipe dismissals and drag moves change
 * only this copy and notify the list. Nothing reaches FavoriteManager until save() is called. A
 * drag starts when the row's handle is touched, by handing the holder to the supplied
 * OnStartDragListener.
 */
package de.ixvoza.mobiletv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.managers.FavoriteManager;
import de.ixvoza.mobiletv.model.ChannelFav;
import de.ixvoza.mobiletv.util.draghelper.ItemTouchHelperAdapter;
import de.ixvoza.mobiletv.util.draghelper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.FavoriteViewHolder> implements ItemTouchHelperAdapter {
    private LayoutInflater mInflater = (LayoutInflater) BaseApplication.Instance.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    private final OnStartDragListener mDragStartListener;

    private List<ChannelFav> data;

    public FavoriteListAdapter(OnStartDragListener dragStartListener) {
        this.mDragStartListener = dragStartListener;

        // A copy, so edits leave the manager's list untouched until save.
        data = new ArrayList<>(FavoriteManager.getInstance().getFavorites());
    }

    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new FavoriteViewHolder(mInflater.inflate(R.layout.fragment_favorites_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FavoriteViewHolder holder, int position) {
        // The listener finds the row by the channel id stored in the delete icon's tag, not by a
        // position. A position captured at bind time goes stale once rows are moved or removed
        // without rebinding.
        holder.update(data.get(position), view -> {
            int id = (int) view.getTag();
            int localPos = -1;
            for (int pos = 0; pos < data.size(); pos++) {
                if (data.get(pos).id == id) {
                    localPos = pos;
                    break;
                }
            }
            // If no entry has that id, the click is ignored.
            if (localPos > -1) {
                data.remove(localPos);
                notifyItemRemoved(localPos);
            }
        });

        // Start a drag when the handle is touched.
        holder.handle.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder);
            }
            // Returning false leaves the touch event to the handle's other handlers.
            return false;
        });
    }

    /**
     * Replaces the manager's favorites with this list, order included, then persists them.
     * setFavorites must come first, or the old list would be saved.
     */
    public void save() {
        FavoriteManager.getInstance().setFavorites(data);
        FavoriteManager.getInstance().save();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges the two entries. For adjacent positions, such as 2 and 3,
        // this is the same as moving one past the other.
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.channel_logo)
        ImageView channelLogo;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.handle)
        ImageView handle;
        @BindView(R.id.delete)
        ImageView delete;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills the row and tags the delete icon with the channel id that the click listener looks
         * up.
         */
        public void update(ChannelFav channel, View.OnClickListener onClickListener) {
            this.name.setText(channel.name);

            BaseApplication.Picasso.load(channel.channelLogo).into(channelLogo);
            channelLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

            this.delete.setTag(channel.id);
            this.delete.setOnClickListener(onClickListener);
        }
    }
}
