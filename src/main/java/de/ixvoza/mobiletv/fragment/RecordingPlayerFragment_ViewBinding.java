/*
 * Connects the recording player fragment's fields and handlers to its layout. The constructor
 * looks up each id in the source view and assigns the typed fields. It installs click listeners
 * that forward to the fragment's methods, and a touch listener for the touch area. Views that
 * receive listeners are also kept in private fields so unbind can detach them. Clicks go through
 * DebouncingOnClickListener, which ignores repeated clicks that arrive in quick succession.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.widget.VideoView;

public class RecordingPlayerFragment_ViewBinding implements Unbinder {
  private RecordingPlayerFragment target;

  /**
   * Held only so unbind can remove their listeners. The replay, rewind, forward and touch-area
   * views have no field on the fragment.
   */
  private View playPauseView;
  private View muteView;
  private View removeRecordingView;
  private View replayView;
  private View fastRewindView;
  private View fastForwardView;
  private View touchAreaView;

  public RecordingPlayerFragment_ViewBinding(RecordingPlayerFragment target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoView.class);
    target.mPlayerOverlay = Utils.findRequiredView(source, R.id.playerOverlay, "field 'mPlayerOverlay'");
    // Reused for each lookup that needs both a field and a listener.
    View view;
    // A single lookup serves both the field and the handler. castView then checks that the view is
    // an ImageView.
    view = Utils.findRequiredView(source, R.id.playPauseIv, "field 'mPlayPauseView' and method 'onPlayPauseClicked'");
    target.mPlayPauseView = Utils.castView(view, R.id.playPauseIv, "field 'mPlayPauseView'", ImageView.class);
    playPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.muteIv, "field 'mMuteIv' and method 'onMuteClicked'");
    target.mMuteIv = Utils.castView(view, R.id.muteIv, "field 'mMuteIv'", ImageView.class);
    muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.removeRecordingIv, "field 'mRemoveRecordingIv' and method 'onRemoveRecording'");
    target.mRemoveRecordingIv = Utils.castView(view, R.id.removeRecordingIv, "field 'mRemoveRecordingIv'", ImageView.class);
    removeRecordingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveRecording();
      }
    });
    // The progress bar only gets a field and no listener.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.replayIv, "method 'onReplayClicked'");
    replayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReplayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fastRewindIv, "method 'onFastRewindClicked'");
    fastRewindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFastRewindClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fastForwardIv, "method 'onFastForwardClicked'");
    fastForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFastForwardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.touch_area, "method 'onTouchAreaTouched'");
    touchAreaView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // Passes through the fragment's return value, which is false, so the touch is not
        // consumed.
        return target.onTouchAreaTouched();
      }
    });
  }

  @Override
  public void unbind() {
    RecordingPlayerFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mPlayerOverlay = null;
    target.mPlayPauseView = null;
    target.mMuteIv = null;
    target.mRemoveRecordingIv = null;
    target.mProgressBar = null;

    // Detaching the listeners stops the views from keeping the anonymous classes, and through them
    // the fragment, reachable.
    playPauseView.setOnClickListener(null);
    playPauseView = null;
    muteView.setOnClickListener(null);
    muteView = null;
    removeRecordingView.setOnClickListener(null);
    removeRecordingView = null;
    replayView.setOnClickListener(null);
    replayView = null;
    fastRewindView.setOnClickListener(null);
    fastRewindView = null;
    fastForwardView.setOnClickListener(null);
    fastForwardView = null;
    touchAreaView.setOnTouchListener(null);
    touchAreaView = null;
  }
}
