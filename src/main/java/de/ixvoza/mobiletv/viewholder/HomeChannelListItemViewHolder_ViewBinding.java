/*
 * Connects HomeChannelListItemViewHolder to its layout. The constructor finds each of the eleven
 * views by id in the item view and assigns it, with a checked type, to the holder's
 * package-private field. unbind clears them all. findRequiredViewAsType fails when an id is absent
 * or its view has a different type, and the quoted field name is used in that error message.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class HomeChannelListItemViewHolder_ViewBinding implements Unbinder {
  private HomeChannelListItemViewHolder target;

  public HomeChannelListItemViewHolder_ViewBinding(HomeChannelListItemViewHolder target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.mChannelContent = Utils.findRequiredViewAsType(source, R.id.channel_content, "field 'mChannelContent'", LinearLayout.class);
    target.mChannelLogo = Utils.findRequiredViewAsType(source, R.id.channel_logo, "field 'mChannelLogo'", ImageView.class);
    target.mChannelName = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'mChannelName'", TextView.class);
    target.mChannelSnapshot = Utils.findRequiredViewAsType(source, R.id.channel_snapshot, "field 'mChannelSnapshot'", ImageView.class);
    target.mChannelPlay = Utils.findRequiredViewAsType(source, R.id.channel_play, "field 'mChannelPlay'", ImageView.class);
    target.mShowProgress = Utils.findRequiredViewAsType(source, R.id.show_progress, "field 'mShowProgress'", ProgressBar.class);
    target.mShowTitle = Utils.findRequiredViewAsType(source, R.id.show_title, "field 'mShowTitle'", TextView.class);
    target.mShowTime = Utils.findRequiredViewAsType(source, R.id.show_time, "field 'mShowTime'", TextView.class);
    target.mSnapshot = Utils.findRequiredViewAsType(source, R.id.snapshot, "field 'mSnapshot'", RelativeLayout.class);
    target.fav = Utils.findRequiredViewAsType(source, R.id.fav, "field 'fav'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeChannelListItemViewHolder target = this.target;
    // unbind can run only once: target is cleared first, so a second call throws
    // IllegalStateException before it touches any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.mChannelContent = null;
    target.mChannelLogo = null;
    target.mChannelName = null;
    target.mChannelSnapshot = null;
    target.mChannelPlay = null;
    target.mShowProgress = null;
    target.mShowTitle = null;
    target.mShowTime = null;
    target.mSnapshot = null;
    target.fav = null;
  }
}
