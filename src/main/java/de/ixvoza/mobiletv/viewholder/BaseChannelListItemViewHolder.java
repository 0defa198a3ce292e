/*
 * Base class for channel list rows, so an adapter can bind any row kind through update with the
 * channel, its position, whether it is last, the favorites-only mode and a click listener.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.ixvoza.mobiletv.model.Channel;

public abstract class BaseChannelListItemViewHolder extends RecyclerView.ViewHolder {

  public BaseChannelListItemViewHolder(View itemView) {
    super(itemView);
  }

  public abstract void update(Channel channel, int position, boolean isLastItem, boolean favoritesOnly, View.OnClickListener onClickListener);
}
