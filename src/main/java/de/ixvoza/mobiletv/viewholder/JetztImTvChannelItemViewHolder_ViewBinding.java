/*
 * Connects a JetztImTvChannelItemViewHolder to the views of its item layout. The constructor looks
 * up each view by id inside source and stores it in the matching holder field, and unbind clears
 * those fields again. Every view except the next-show title is required, so a layout that lacks
 * one of them fails when it is bound rather than later in update.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class JetztImTvChannelItemViewHolder_ViewBinding implements Unbinder {
  private JetztImTvChannelItemViewHolder target;

  public JetztImTvChannelItemViewHolder_ViewBinding(JetztImTvChannelItemViewHolder target,
      View source) {
    this.target = target;

    target.mChannelContent = Utils.findRequiredViewAsType(source, R.id.channel_content, "field 'mChannelContent'", LinearLayout.class);
    target.mChannelLogo = Utils.findRequiredViewAsType(source, R.id.img_epg_channel, "field 'mChannelLogo'", ImageView.class);
    target.mChannelName = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'mChannelName'", TextView.class);
    target.mChannelSnapshot = Utils.findRequiredViewAsType(source, R.id.img_epg_preview, "field 'mChannelSnapshot'", ImageView.class);
    target.mShowProgress = Utils.findRequiredViewAsType(source, R.id.progress_epg_item, "field 'mShowProgress'", ProgressBar.class);
    target.mShowTitle = Utils.findRequiredViewAsType(source, R.id.txt_epg_item_title, "field 'mShowTitle'", TextView.class);
    target.mShowTime = Utils.findRequiredViewAsType(source, R.id.txt_progress, "field 'mShowTime'", TextView.class);
    target.mPreviewContent = Utils.findRequiredViewAsType(source, R.id.content_preview, "field 'mPreviewContent'", FrameLayout.class);
    // The next-show title is optional, so a layout without it leaves mFutureShowTitle null; this
    // is why update checks that field for null before writing to it.
    target.mFutureShowTitle = Utils.findOptionalViewAsType(source, R.id.txt_future_show_title, "field 'mFutureShowTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    JetztImTvChannelItemViewHolder target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChannelContent = null;
    target.mChannelLogo = null;
    target.mChannelName = null;
    target.mChannelSnapshot = null;
    target.mShowProgress = null;
    target.mShowTitle = null;
    target.mShowTime = null;
    target.mPreviewContent = null;
    target.mFutureShowTitle = null;
  }
}
