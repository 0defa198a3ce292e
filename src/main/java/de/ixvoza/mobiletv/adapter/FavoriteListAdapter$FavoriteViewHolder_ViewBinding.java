/*
 * Binds the four views of a favorites row into a FavoriteViewHolder and clears them again. The
 * constructor looks up each view by id in the source view and fails if one is missing or has
 * another type. unbind nulls the fields and may be called only once.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.FavoriteListAdapter.FavoriteViewHolder;

public class FavoriteListAdapter$FavoriteViewHolder_ViewBinding implements Unbinder {
  private FavoriteViewHolder target;

  public FavoriteListAdapter$FavoriteViewHolder_ViewBinding(FavoriteViewHolder target, View source) {
    this.target = target;

    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.channel_logo, "field 'channelLogo'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.handle = Utils.findRequiredViewAsType(source, R.id.handle, "field 'handle'", ImageView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    FavoriteViewHolder target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.channelLogo = null;
    target.name = null;
    target.handle = null;
    target.delete = null;
  }
}
