/*
 * Binds the player fragment's four views from an inflated layout and later releases them. The
 * constructor looks up each id in the source view with Utils.findRequiredViewAsType, which throws
 * with the quoted field name in its message if the view is missing or has the wrong type. unbind
 * nulls the same four fields.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.widget.VideoView;

public final class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.vv_player, "field 'mVideoView'", VideoView.class);
    target.mProgressBarLoader = Utils.findRequiredViewAsType(source, R.id.pb_player_loader, "field 'mProgressBarLoader'", CircularProgressView.class);
    target.mTextProgressHint = Utils.findRequiredViewAsType(source, R.id.tv_player_progress_hint, "field 'mTextProgressHint'", TextView.class);
    target.mImagePreviewBackground = Utils.findRequiredViewAsType(source, R.id.v_player_progress_bg, "field 'mImagePreviewBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared first, so a second unbind call throws
    // instead of repeating the work.
    PlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mProgressBarLoader = null;
    target.mTextProgressHint = null;
    target.mImagePreviewBackground = null;
  }
}
