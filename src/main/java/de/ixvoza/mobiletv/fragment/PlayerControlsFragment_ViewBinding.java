/*
 * Binds the player-controls layout to a `PlayerControlsFragment`: the constructor finds each
 * required view under `source`, assigns it to the fragment's fields, and forwards clicks and
 * touches to the fragment's handler methods. It also loads the three play/stop/pause drawables
 * from the view's context. `unbind` undoes the work by nulling the fragment's view fields and
 * detaching every listener it attached. The binding is meant to be constructed once and unbound
 * once; a second `unbind` throws.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;

public class PlayerControlsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views and callbacks; set to null by `unbind`, which is how a
   * repeated `unbind` is detected.
   */
  private PlayerControlsFragment target;

  /**
   * Each of these fields keeps one view that got a listener, so `unbind` can detach it later; one
   * field exists per listener set in the constructor.
   */
  private View view2131231106;

  private View view2131231173;

  private View view2131231184;

  private View view2131231189;

  private View view2131231193;

  private View view2131231198;

  private View view2131231329;

  public PlayerControlsFragment_ViewBinding(final PlayerControlsFragment target, View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws if the id is absent from `source`, and the quoted string only
    // names the field in that error message, so a layout missing any of these ids fails at bind
    // time rather than later with a null.
    target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mLayoutControlsParent = Utils.findRequiredViewAsType(source, R.id.rl_player_controls_parent, "field 'mLayoutControlsParent'", RelativeLayout.class);
    target.mLayoutMatches = Utils.findRequiredViewAsType(source, R.id.ll_player_controls_matches, "field 'mLayoutMatches'", LinearLayout.class);
    target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.hsv_player_controls_matches, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
    target.mFastRewindIv = Utils.findRequiredViewAsType(source, R.id.iv_player_fast_rewind, "field 'mFastRewindIv'", ImageView.class);
    // A view that is both a field and a click target is looked up once, then cast for the field
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.iv_player_replay, "field 'mInstantReplayIv' and method 'onInstantReplayClicked'");
    target.mInstantReplayIv = Utils.castView(view, R.id.iv_player_replay, "field 'mInstantReplayIv'", ImageView.class);
    // Kept so `unbind` can remove the listener; without it the view would keep a reference to the
    // fragment through the anonymous listener.
    view2131231184 = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled, so quick double taps do not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstantReplayClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back_to_live, "field 'mBackToLiveIv' and method 'onBackToLiveClicked'");
    target.mBackToLiveIv = Utils.castView(view, R.id.iv_back_to_live, "field 'mBackToLiveIv'", ImageView.class);
    view2131231106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackToLiveClicked(p0);
      }
    });
    target.mFastForwardIv = Utils.findRequiredViewAsType(source, R.id.iv_player_fast_forward, "field 'mFastForwardIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.stop_pause_button, "field 'mStopPauseButton' and method 'onStopPauseClicked'");
    target.mStopPauseButton = Utils.castView(view, R.id.stop_pause_button, "field 'mStopPauseButton'", ImageView.class);
    view2131231329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopPauseClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_player_controls_fullscreen, "field 'mImgFullscreen' and method 'onFullscreenButtonClicked'");
    target.mImgFullscreen = Utils.castView(view, R.id.iv_player_controls_fullscreen, "field 'mImgFullscreen'", ImageView.class);
    view2131231189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullscreenButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_player_controls_mute, "field 'mImgMute' and method 'onMuteClicked'");
    target.mImgMute = Utils.castView(view, R.id.iv_player_controls_mute, "field 'mImgMute'", ImageView.class);
    view2131231193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteClicked(p0);
      }
    });
    target.mFsk16Iv = Utils.findRequiredViewAsType(source, R.id.fsk16Iv, "field 'mFsk16Iv'", ImageView.class);
    target.mCurrentProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_player_controls, "field 'mCurrentProgressBar'", ProgressBar.class);
    // Minimize is bound only to a method, so no fragment field is set and just the view reference
    // is kept for `unbind`.
    view = Utils.findRequiredView(source, R.id.minimize, "method 'onMinimizeClicked'");
    view2131231198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinimizeClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_player_controls_touch_overlay, "method 'onPlayerControlsOverlayTouched'");
    view2131231173 = view;
    // Touches use a plain, non-debounced listener, and the fragment's return value decides whether
    // the touch is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onPlayerControlsOverlayTouched(p0, p1);
      }
    });

    // Drawables are resolved from the inflated view's context at bind time; `unbind` does not
    // clear these fragment fields.
    Context context = source.getContext();
    target.mPlayDrawable = ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_white_48dp);
    target.mStopDrawable = ContextCompat.getDrawable(context, R.drawable.icon_play_small_stop);
    target.mPauseDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pause);
  }

  @Override
  public void unbind() {
    PlayerControlsFragment target = this.target;
    // `target` is null only after a previous `unbind`, so a second call fails here instead of
    // touching already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below so the binding is marked as unbound even if a later step
    // throws.
    this.target = null;

    target.mRoot = null;
    target.mLayoutControlsParent = null;
    target.mLayoutMatches = null;
    target.mHorizontalScrollView = null;
    target.mFastRewindIv = null;
    target.mInstantReplayIv = null;
    target.mBackToLiveIv = null;
    target.mFastForwardIv = null;
    target.mStopPauseButton = null;
    target.mImgFullscreen = null;
    target.mImgMute = null;
    target.mFsk16Iv = null;
    target.mCurrentProgressBar = null;

    // Each listener is removed before its view reference is dropped, breaking the view-to-fragment
    // link held by the anonymous listener classes.
    view2131231184.setOnClickListener(null);
    view2131231184 = null;
    view2131231106.setOnClickListener(null);
    view2131231106 = null;
    view2131231329.setOnClickListener(null);
    view2131231329 = null;
    view2131231189.setOnClickListener(null);
    view2131231189 = null;
    view2131231193.setOnClickListener(null);
    view2131231193 = null;
    view2131231198.setOnClickListener(null);
    view2131231198 = null;
    view2131231173.setOnTouchListener(null);
    view2131231173 = null;
  }
}
