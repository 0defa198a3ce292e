/*
 * Drives the playback controls overlaid on a TV stream player. It mirrors a
 * StreamStateController's live and current times on a progress bar, and turns taps, long presses
 * and swipes into PlayerCommand events posted on the application event bus. onViewCreated sets up
 * the channel from the arguments, resets the controller to live and starts a 5 s main-thread
 * ticker. Overlay touches toggle the controls and restart a 5 s auto-hide timer, and horizontal
 * flings in fullscreen pick a neighbouring box in a channel row built from the Channels list. The
 * bus subscription and a minute-tick receiver exist only between onStart and onStop; a
 * switch-channel event replaces the player fragment, passing on updated arguments.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.common.collect.Ordering;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.controller.StreamStateController;
import de.ixvoza.mobiletv.event.CloseOSDCommand;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.SwitchChannelCommand;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.ObjectsUtil;
import de.ixvoza.mobiletv.util.OnHoldListener;
import de.ixvoza.mobiletv.widget.ChannelBoxView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import timber.log.Timber;

/**
 * Needs an arguments bundle, read in onCreate, and a target fragment whose view is resized when
 * toggling fullscreen; without a target, toggleFullscreen does nothing.
 */
public class PlayerControlsFragment extends Fragment {

  /**
   * Static and tied to the main looper, so it outlives any one view; the tracking runnable posted
   * here must be removed in onDestroyView.
   */
  private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
  /**
   * Used both as the repost delay and as the amount added to the current time, so the position
   * advances in step with real time.
   */
  private static final int TIME_TRACKING_INTERVAL_MS = 5000;
  /**
   * Holds the playback position, live position and play/pause state that every button handler and
   * updateProgress read and change.
   */
  private final StreamStateController mStreamStateController = new StreamStateController();
  /**
   * The three drawables below are chosen by updateProgress: play when not playing, pause when
   * playing with time changing available, stop otherwise.
   */
  @BindDrawable(R.drawable.ic_play_arrow_white_48dp)
  Drawable mPlayDrawable;
  @BindDrawable(R.drawable.ic_pause)
  Drawable mPauseDrawable;
  @BindDrawable(R.drawable.icon_play_small_stop)
  Drawable mStopDrawable;
  @BindView(R.id.iv_player_replay)
  ImageView mInstantReplayIv;
  @BindView(R.id.iv_back_to_live)
  ImageView mBackToLiveIv;
  @BindView(R.id.iv_player_fast_rewind)
  ImageView mFastRewindIv;
  @BindView(R.id.iv_player_fast_forward)
  ImageView mFastForwardIv;
  /**
   * Max is the current show's length in seconds (set in setupShow); primary progress is the
   * current position and secondary progress is the live position.
   */
  @BindView(R.id.pb_player_controls)
  ProgressBar mCurrentProgressBar;
  /**
   * Shown only when the current show's age rating is 16 or higher.
   */
  @BindView(R.id.fsk16Iv) ImageView mFsk16Iv;
  @BindView(R.id.iv_player_controls_fullscreen)
  ImageView mImgFullscreen;
  @BindView(R.id.iv_player_controls_mute)
  ImageView mImgMute;
  /**
   * Container of the control buttons; its visibility is what showControls and hideControls switch,
   * and it gets overlay touches first while shown.
   */
  @BindView(R.id.rl_player_controls_parent)
  RelativeLayout mLayoutControlsParent;
  @BindView(R.id.hsv_player_controls_matches)
  HorizontalScrollView mHorizontalScrollView;
  @BindView(R.id.stop_pause_button)
  ImageView mStopPauseButton;
  /**
   * Holds one ChannelBoxView per playable channel, in the same order that mSelectedIndex and the
   * swipe logic use.
   */
  @BindView(R.id.ll_player_controls_matches)
  LinearLayout mLayoutMatches;
  /**
   * Used as the queue for the delayed auto-hide runnable, so removeCallbacks on it cancels a
   * pending hide.
   */
  @BindView(R.id.root)
  View mRoot;
  /**
   * Media controller will try to be fullscreen if preferences says so, even
   * if the player fragment is not really fullscreen.
   */
  public boolean isFullScreen;
  /**
   * Comes from the "playchannel.fullscreen" argument; it forces fullscreen and hides the
   * fullscreen button.
   */
  private boolean mIsFullScreenOnly;
  /**
   * Pixel offset that showControls scrolls the channel row to so that the selected box is centred.
   */
  private int mScrollToCurrent;
  private int mSelectedIndex;
  private Bundle mArgs;
  private boolean mAreControlsShown;
  private SharedPreferences mSharedPreferences;
  /**
   * True from onViewCreated until onActivityCreated when the row was faded out; while set,
   * showControls leaves the row's visibility alone.
   */
  private boolean mIsInitView;
  private GestureDetector mGestureDetector;
  private Channel mChannel;
  private Channels mChannels;
  private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener =
      new GestureDetector.SimpleOnGestureListener() {

        // Returning true on down is what lets GestureDetector go on to report the fling.
        @Override
        public boolean onDown(MotionEvent event) {
          return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // Fling zapping only works in fullscreen; a true return still counts the gesture as
          // handled.
          if (!isFullScreen) {
            return true;
          }
          if (mChannels != null && mChannels.items.size() == 0) {
            return true;
          } else if (mChannels == null) {
            return true; // ohne echte liste der zu zappenden sender gibt es
            // nichts zu tun
          }

          if (Math.abs(e1.getY() - e2.getY()) > 250) {
            // zu steil gewischt
            return false;
          }

          // Example: e1.x=600, e2.x=420 and velocityX=-800 give a 180 px leftward swipe (over 120,
          // speed over 100), which selects the next box; the mirror case selects the previous one.
          if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100) {
            swipeHorizontal(-1.0f);
          } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 100) {
            swipeHorizontal(1.0f);
          }
          return true;
        }

        // A positive direction means the box to the left (index - 1) and a negative one the box to
        // the right (index + 1); at either end v stays null and nothing happens.
        private void swipeHorizontal(float direction) {
          View v = null;
          if (direction > 0 && mSelectedIndex > 0) {
            v = mLayoutMatches.getChildAt(mSelectedIndex - 1);
          } else if (direction < 0 && mSelectedIndex + 1 <= mLayoutMatches.getChildCount() - 1) {
            v = mLayoutMatches.getChildAt(mSelectedIndex + 1);
          }

          // Children that are not ChannelBoxView are ignored; the switch itself runs through the
          // box's handleClick.
          if (v instanceof ChannelBoxView) {
            ((ChannelBoxView) v).handleClick(v, true);
          }
        }
      };
  /**
   * When true, the next ACTION_UP on the overlay clears it instead of toggling the controls.
   */
  private boolean mChannelSwitchHappened;
  /**
   * Size and position of the player view outside fullscreen; leaving fullscreen copies them back
   * into the target view's layout params.
   */
  private Rect mBounds;
  /**
   * Non-null only while registered; onStop sets it back to null so that the next onStart registers
   * a fresh receiver.
   */
  private BroadcastReceiver mTimeChangeReceiver;
  /**
   * Set by showControls(true) and by a channel switch; the next showControls hides the channel row
   * and clears it.
   */
  private boolean mIsChannelSwitched;
  /**
   * Kept as one instance so that the same runnable can be both posted and removed on mRoot.
   */
  private final Runnable mRunHideControls = this::hideControls;
  /**
   * Every tick moves the live time to now, and moves the current time 5 s forward only while
   * playing; while paused the current time stays put and falls behind live. Example: playing at
   * 20:10:00 becomes 20:10:05.
   */
  private Runnable mTimeTrackingRunnable = new Runnable() {
    @Override
    public void run() {
      mStreamStateController.setLiveStreamTime(StreamStateController.nowInUTC());
      if (mStreamStateController.isPlaying()) {
        // increment current time
        DateTime newCurrentTime = mStreamStateController.getCurrentTime().plusMillis(TIME_TRACKING_INTERVAL_MS);
        mStreamStateController.setCurrentTime(newCurrentTime);
      }
      updateProgress();
      // Removing before reposting keeps at most one pending tick even if startTimeTracking also
      // posted one.
      UI_HANDLER.removeCallbacks(mTimeTrackingRunnable);
      UI_HANDLER.postDelayed(mTimeTrackingRunnable, TIME_TRACKING_INTERVAL_MS);
    }
  };

  /**
   * Keeps fullscreen in step with orientation. On phones toggleFullscreen only requests a
   * rotation, and the actual switch happens here once the new orientation arrives.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (!isFullScreen) {
        toggleFullscreen();
      }
    } else {
      if (isFullScreen) {
        toggleFullscreen();
      }
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments must be present; the Channels entry may be missing, and then the row holds at
    // most the current channel.
    mArgs = getArguments();
    mChannels = (Channels) mArgs.getSerializable(Channels.class.getName());
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance);
    // Stored preference, default false, which the fullscreen-only argument below overrides.
    isFullScreen = mSharedPreferences.getBoolean(Constants.SharedPrefPlayerFullscreen, false);
    mBounds = mArgs.getParcelable("Bounds");
    mIsFullScreenOnly = mArgs.getBoolean("playchannel.fullscreen", false);
    if (mIsFullScreenOnly) {
      isFullScreen = true;
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    Timber.d("onCreateView");
    final View view = inflater.inflate(R.layout.fragment_player_controls, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    // Sets up the channel from the arguments, which also resets to live and starts time tracking.
    updateChannel((Channel) mArgs.getSerializable(Channel.class.getName()));
    mImgFullscreen.setSelected(isFullScreen);
    mImgFullscreen.setVisibility(mIsFullScreenOnly ? View.GONE : View.VISIBLE);
    // Controls hide on their own after 5 s unless a touch or bus command cancels this.
    mRoot.postDelayed(mRunHideControls, 5000);
    final boolean channelSwitched = getArguments().getBoolean("ChannelSwitched", false);
    // After a channel switch, or outside fullscreen, the row is made transparent while it is
    // built; onActivityCreated restores alpha 1.
    if (mHorizontalScrollView != null && (channelSwitched || !isFullScreen)) {
      mHorizontalScrollView.setAlpha(0);
      mIsInitView = true;
    }
    setChannelSelector();
    // The pending-switch state only applies to this initial build.
    mIsChannelSwitched = false;

    mGestureDetector = new GestureDetector(getActivity(), mSimpleOnGestureListener);

    // Long presses on the rewind and forward buttons go through OnHoldListener to the two held
    // handlers below.
    mFastRewindIv.setOnTouchListener(new OnHoldListener(this::onFastBackwardHeld));
    mFastForwardIv.setOnTouchListener(new OnHoldListener(this::onFastForwardHeld));
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    // Runs after onViewCreated and ends the init phase: the row's visibility follows fullscreen,
    // its alpha returns to 1, and the controls start hidden.
    mHorizontalScrollView.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
    mHorizontalScrollView.setAlpha(1);
    mIsInitView = false;

    hideControls();
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    initTimeChange();
    BaseApplication.EventBus.register(this);
  }

  @Override
  public void onStop() {
    super.onStop();

    // The unregister happens only if a receiver was registered in onStart.
    if (mTimeChangeReceiver != null) {
      try {
        getActivity().unregisterReceiver(mTimeChangeReceiver);
        mTimeChangeReceiver = null;
      } catch (final Exception e) {
      }
    }

    BaseApplication.EventBus.unregister(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The tracking updates this view, and the next view starts it again in onViewCreated.
    UI_HANDLER.removeCallbacks(mTimeTrackingRunnable);
  }

  /**
   * The controller computes the rewound time. A PlayFromTime command goes out only while playing;
   * when paused, only the stored position moves, and a later resume plays from it.
   */
  private void onFastBackwardHeld() {
    Timber.d("onFastBackwardHeld");
    final DateTime newCurrentTime = mStreamStateController.fastRewind();
    if (mStreamStateController.isPlaying()) {
      BaseApplication.EventBus.post(new PlayerCommand.PlayFromTime(newCurrentTime));
    }
    updateProgress();
  }

  /**
   * Forwarding can reach the live edge, in which case PlayLive is posted instead of a timed play.
   */
  private void onFastForwardHeld() {
    Timber.d("onFastForwardHeld");
    final DateTime newCurrentTime = mStreamStateController.fastForward();
    if (mStreamStateController.isPlaying()) {
      if (mStreamStateController.isLive()) {
        BaseApplication.EventBus.post(new PlayerCommand.PlayLive());
      } else {
        BaseApplication.EventBus.post(new PlayerCommand.PlayFromTime(newCurrentTime));
      }
    }
    updateProgress();
  }

  /**
   * Any touch on the overlay pauses the auto-hide timer and restarts it at 5 s when the finger
   * lifts or the gesture is cancelled.
   */
  @OnTouch(R.id.v_player_controls_touch_overlay)
  boolean onPlayerControlsOverlayTouched(final View v, final MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // interrupt auto hide timeout ...
        mRoot.removeCallbacks(mRunHideControls);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // ... restart it after the user interaction is done, i.e. after touch or drag
        mRoot.postDelayed(mRunHideControls, 5000);
        break;
    }

    // While the controls are visible they get the event first; if a control consumes it, the
    // overlay neither runs gestures nor toggles.
    final boolean isDispatched = mLayoutControlsParent != null && mLayoutControlsParent.isShown() && mLayoutControlsParent.dispatchTouchEvent(event);

    if (!isDispatched) {
      // The gesture detector's answer becomes the return value; its onDown returns true, so the
      // overlay keeps receiving the rest of the gesture.
      boolean out = mGestureDetector.onTouchEvent(event);
      // Each lift toggles the controls, unless mChannelSwitchHappened is set, in which case the
      // flag is only cleared.
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // scroll view veschlingt touch events
        if (mChannelSwitchHappened) {
          mChannelSwitchHappened = false;
        } else {
          if (mAreControlsShown) {
            hideControls();
          } else {
            showControls();
          }
        }
      }

      return out;
    } else {
      return isDispatched;
    }
  }

  @OnClick(R.id.iv_player_controls_fullscreen)
  void onFullscreenButtonClicked(final View v) {
    toggleFullscreen();
  }

  @OnClick(R.id.stop_pause_button)
  void onStopPauseClicked(final View v) {
    stopOrPauseStream();
  }

  @OnClick(R.id.iv_player_controls_mute)
  void onMuteClicked(final View v) {
    // The view's selected state is the mute state, and the Mute command carries the new value.
    v.setSelected(!v.isSelected());
    BaseApplication.EventBus.post(new PlayerCommand.Mute(v.isSelected()));
  }

  @OnClick(R.id.minimize)
  void onMinimizeClicked(final View v) {
    // Fullscreen is left before the Minimize command is posted, and the controls are hidden
    // afterwards.
    if (isFullScreen) {
      toggleFullscreen();
    }
    v.setSelected(!v.isSelected());
    BaseApplication.EventBus.post(new PlayerCommand.Minimize());
    hideControls();
  }

  @OnClick(R.id.iv_player_replay)
  void onInstantReplayClicked(final View v) {
    // The controller computes the replay position; the command is sent only while playing,
    // otherwise only the position and progress change.
    final DateTime newCurrentTime = mStreamStateController.instantReplay();
    if (mStreamStateController.isPlaying()) {
      BaseApplication.EventBus.post(new PlayerCommand.PlayFromTime(newCurrentTime));
    }
    updateProgress();
  }

  @OnClick(R.id.iv_back_to_live)
  void onBackToLiveClicked(final View v) {
    // Returns the controller to live and tells the player, which also disables the back-to-live
    // and forward buttons through updateProgress.
    mStreamStateController.playLiveStream();
    BaseApplication.EventBus.post(new PlayerCommand.PlayLive());
    updateProgress();
  }

  public boolean isChannelSwitch() {
    return mIsChannelSwitched;
  }

  /**
   * Lets callers show the controls while marking a channel switch, so the row stays hidden this
   * one time.
   */
  public void showControls(final boolean isChannelSwitched) {
    mIsChannelSwitched = isChannelSwitched;
    showControls();
  }

  /**
   * Re-setup happens only for a new or different channel, or when the same channel's current show
   * changed, so a show ending updates the progress max and feature buttons.
   */
  public void setChannel(final Channel channel) {
    if (mChannel == null || !ObjectsUtil.equals(mChannel, channel)
        || !ObjectsUtil.equals(ChannelController.getCurrentShow(mChannel), ChannelController.getCurrentShow(channel))) {
      updateChannel(channel);
    }
  }

  /**
   * Always resets to live, so any timeshifted position is dropped, and tracking restarts at now.
   */
  private void updateChannel(final Channel channel) {
    Timber.d("updateChannel %s", channel);
    mChannel = channel;
    mStreamStateController.playLiveStream();
    setupShow();
    startTimeTracking();
  }

  /**
   * Four cases: while playing, pause if time changing is available, otherwise stop, and post Stop
   * in both. While not playing, resume from the stored current time if time changing is available,
   * otherwise restart live. Tablets in fullscreen leave fullscreen when stopping.
   */
  public void stopOrPauseStream() {
    if (mStreamStateController.isPlaying()) {
      BaseApplication.setMobileTvPlayerLocked(false);
      // stop or pause current stream
      if (DimensionUtils.isTablet() && isFullScreen) {
        toggleFullscreen();
      }
      if (mStreamStateController.isTimeChangingAvailable()) {
        mStreamStateController.pauseStream();
      } else {
        mStreamStateController.stopStream();
      }
      BaseApplication.EventBus.post(new PlayerCommand.Stop());
    } else {
      if (mStreamStateController.isTimeChangingAvailable()) {
        // resume stream
        mStreamStateController.resumeStream();
        BaseApplication.EventBus.post(new PlayerCommand.PlayFromTime(mStreamStateController.getCurrentTime()));
      } else {
        // restart stream
        mStreamStateController.playLiveStream();
        BaseApplication.EventBus.post(new PlayerCommand.PlayLive());
      }
    }
    updateProgress();
  }

  public void toggleFullscreen() {

    // The activity, attachment and target fragment are all needed to change the window and resize
    // the player view.
    if (getActivity() == null || !isAdded())
      return;

    final Fragment fragment = getTargetFragment();
    if (fragment == null) {
      return;
    }

    // On phones the first call only requests a rotation and returns. Example: portrait and not
    // fullscreen, the button requests landscape, onConfigurationChanged sees landscape and calls
    // again, and that call passes both checks and goes fullscreen.
    final int orientation = getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE && isFullScreen && !DimensionUtils.isTablet()) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      return;
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT && !isFullScreen && !DimensionUtils.isTablet()) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      return;
    }

    // Leaving fullscreen: clear the window flag, show the system UI and restore the player view to
    // mBounds.
    if (isFullScreen) {
      final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
      attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);// ~可以取反
      getActivity().getWindow().setAttributes(attrs);

      getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

      // go normal
      if (fragment.getView() != null) {
        // The target view's layout params must be MarginLayoutParams for the margins to be set.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fragment.getView().getLayoutParams();
        lp.width = mBounds.width();
        lp.height = mBounds.height();
        lp.topMargin = mBounds.top;
        lp.leftMargin = mBounds.left;
      }
      isFullScreen = false;
    } else {
      // An existing live-standings panel is replaced with AnimateOutFragment using slide
      // animations; commitAllowingStateLoss avoids an exception if the activity state was already
      // saved.
      final Fragment liveStandings = getActivity().getSupportFragmentManager().findFragmentByTag(Tags.LiveStandings);
      if (liveStandings != null) {
        getActivity().getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(R.id.ph_live_standings, Fragment.instantiate(BaseApplication.Instance, AnimateOutFragment.class.getName()),
                Tags.LiveStandings)
            .commitAllowingStateLoss();
      }

      final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getActivity().getWindow().setAttributes(attrs);

      // Low-profile mode dims the system bars while in fullscreen.
      getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

      // go fullscreen
      if (fragment.getView() != null) {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fragment.getView().getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        lp.leftMargin = 0;
      }
      isFullScreen = true;
    }
    // Both directions end the same way: hide the controls, update the button, relayout, store the
    // mode so the next onCreate starts in it, and broadcast the new state.
    hideControls();
    if (mImgFullscreen != null) {
      mImgFullscreen.setSelected(isFullScreen);
    }
    if (fragment.getView() != null) {
      fragment.getView().requestLayout();
    }
    mSharedPreferences.edit().putBoolean(Constants.SharedPrefPlayerFullscreen, isFullScreen).apply();

    BaseApplication.EventBus.post(new PlayerCommand.FullScreen(isFullScreen));
  }

  /**
   * A prepared player at volume 0 shows the mute button as selected; any other volume leaves the
   * button as it is.
   */
  public void setupEvent(final PlayerEvent.Prepared event) {
    if (event.volumeCurrent == 0) {
      if (mImgMute != null) {
        mImgMute.setSelected(true);
      }
    }
  }

  public void resetStreamStateController(final DateTime resetTime) {
    mStreamStateController.resetStream(resetTime);
  }

  /**
   * Both values are seconds in the current show's range set by setupShow. At live, back-to-live
   * and fast-forward are disabled, since there is nothing ahead of live.
   */
  private void updateProgress() {
    mCurrentProgressBar.setProgress(mStreamStateController.currentProgressInSeconds());
    mCurrentProgressBar.setSecondaryProgress(mStreamStateController.liveStreamProgressInSeconds());

    final boolean isLiveStream = mStreamStateController.isLive();
    enableView(mBackToLiveIv, !isLiveStream);
    enableView(mFastForwardIv, !isLiveStream);
    // if player is not running, show play button
    if (mStreamStateController.isPlaying()) {
      mStopPauseButton.setImageDrawable(mStreamStateController.isTimeChangingAvailable() ? mPauseDrawable : mStopDrawable);
    } else {
      mStopPauseButton.setImageDrawable(mPlayDrawable);
    }
  }

  /**
   * Disabled views stay visible but are dimmed to 60 % alpha.
   */
  private void enableView(final View view, final boolean enabled) {
    view.setEnabled(enabled);
    view.setAlpha(enabled ? 1.0F : 0.6F);
  }

  /**
   * Setting current and live time to the same instant starts playback at the live edge before the
   * first 5 s tick.
   */
  private void startTimeTracking() {
    Timber.d("startTimeTracking");
    final DateTime now = StreamStateController.nowInUTC();
    mStreamStateController.setCurrentTime(now);
    mStreamStateController.setLiveStreamTime(now);
    updateProgress();
    UI_HANDLER.removeCallbacks(mTimeTrackingRunnable);
    UI_HANDLER.postDelayed(mTimeTrackingRunnable, TIME_TRACKING_INTERVAL_MS);
  }

  /**
   * Marks exactly the box at index as selected, or none if index is outside the children.
   */
  private void setSelectedIndex(final int index) {
    mSelectedIndex = index;
    for (int i = 0; i < mLayoutMatches.getChildCount(); i++) {
      final View v = mLayoutMatches.getChildAt(i);
      v.setSelected(i == index ? true : false);
    }

  }

  /**
   * Does nothing while the player is minimized and not fullscreen. Otherwise it refreshes the show
   * data first, so the progress max and feature buttons match the show now airing.
   */
  private void showControls() {
    if (BaseApplication.PlayerMinimized && !isFullScreen)
      return;

    mAreControlsShown = true;

    if (mChannel != null) {
      setupShow();
    }

    // The row is shown and scrolled to the selected box only in fullscreen with no pending switch;
    // otherwise it is hidden and the switch flag is consumed.
    if (!mIsInitView) {
      if (mHorizontalScrollView != null && isFullScreen && !mIsChannelSwitched) {
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        mHorizontalScrollView.scrollTo(mScrollToCurrent, 0);
      } else {
        if (mHorizontalScrollView != null) {
          mHorizontalScrollView.setVisibility(View.INVISIBLE);
        }
        mIsChannelSwitched = false;
      }
    }

    if (mLayoutControlsParent != null) {
      mLayoutControlsParent.setVisibility(View.VISIBLE);
      BaseApplication.EventBus.post(new PlayerCommand.OSDVisibilityChanged(true));
    }
  }

  /**
   * The visibility event is posted even when the view is gone, so listeners always hear of the
   * hide.
   */
  private void hideControls() {
    if (mLayoutControlsParent != null) {
      mLayoutControlsParent.setVisibility(View.INVISIBLE);
      mAreControlsShown = false;
    }
    BaseApplication.EventBus.post(new PlayerCommand.OSDVisibilityChanged(false));
  }

  /**
   * Example: a show from 20:00 to 21:30 sets the progress max to 5400 s.
   */
  private void setupShow() {
    Timber.d("setupShow");

    final Show currentShow = ChannelController.getCurrentShow(mChannel);

    if (mCurrentProgressBar != null && currentShow != null) {
      final int totalDuration = Seconds.secondsBetween(currentShow.start, currentShow.end).getSeconds();
      mCurrentProgressBar.setMax(totalDuration);

      final boolean fsk16 = currentShow.ageRating >= 16;
      mFsk16Iv.setVisibility(fsk16 ? View.VISIBLE : View.GONE);
    }

    // ##################### EPG Feature TAGS
    final boolean isInstantReplayAvailable = FeatureTagController.isInstantReplayAvailable(mChannel);
    mInstantReplayIv.setVisibility(isInstantReplayAvailable ? View.VISIBLE : View.GONE);

    final boolean isTimeshiftAvailable = FeatureTagController.isTimeshiftAvailable(mChannel);
    mFastRewindIv.setVisibility(isTimeshiftAvailable ? View.VISIBLE : View.GONE);
    mFastForwardIv.setVisibility(isTimeshiftAvailable ? View.VISIBLE : View.GONE);

    final boolean isTimeChangingAvailable = isInstantReplayAvailable || isTimeshiftAvailable;
    mBackToLiveIv.setVisibility(isTimeChangingAvailable ? View.VISIBLE : View.GONE);
    mStreamStateController.setTimeChangingAvailable(isTimeChangingAvailable);
    // ##################### EPG Feature TAGS END
  }

  /**
   * Rebuilds the channel row. A placeholder box for the current channel goes first unless
   * mChannel.isSkyChannel() holds; then every playable channel of the sorted, filtered list gets a
   * box, and the placeholder is dropped once the current channel's own box is added.
   */
  private void setChannelSelector() {
    if (mLayoutMatches != null) {
      mLayoutMatches.removeAllViews();

      if (mLayoutMatches.getChildCount() == 0) {
        if (mChannel != null && !mChannel.isSkyChannel()) {
          final ChannelBoxView box = new ChannelBoxView(getActivity());
          box.setOSD(true);
          box.setTag(mChannel);
          mLayoutMatches.addView(box);
          mScrollToCurrent = 0;
          setSelectedIndex(0);
        }

        if (mChannels != null) {
          final Point point = new Point();
          getActivity().getWindowManager().getDefaultDisplay().getSize(point);
          final int boxWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.box_live_match_width)
              + getActivity().getResources().getDimensionPixelSize(R.dimen.margin_default);

          // Centres one box on screen. Example: width 1080 and boxWidth 316 give 382 px on each
          // side, so scrolling to i * boxWidth centres box i.
          final int padding = (point.x - boxWidth) / 2;
          mLayoutMatches.setPadding(padding, 0, padding, 0);

          // order items
          final Comparator<Channel> byOrder = (channel1, channel2) -> channel1.order.compareTo(channel2.order);
          // The sorted list is written back into the shared Channels object, so later rebuilds
          // start from this order.
          mChannels.items = Ordering.from(byOrder).sortedCopy(mChannels.items);

          final List<Channel> subChannelsFiltered = new ArrayList<>();

          // check if sky sub channels is in current program
          for (int i = 0; i < mChannels.items.size(); i++) {
            if (mChannels.items.get(i).isSkySubChannel()) {
              final Show show = ChannelController.getCurrentShow(mChannels.items.get(i));
              if (show != null) {
                subChannelsFiltered.add(mChannels.items.get(i));
              }
            } else {
              subChannelsFiltered.add(mChannels.items.get(i));
            }
          }

          mChannels.items = subChannelsFiltered;
          for (final Channel channel : mChannels.items) {

            if (channel.canPlay) {
              final ChannelBoxView box = new ChannelBoxView(getActivity());
              box.setOSD(true);
              box.setTag(channel);
              mLayoutMatches.addView(box);

              // Example: placeholder, A, B and then current C make four children; removing the
              // placeholder leaves three, so the index is 2 and the scroll offset is 2 * boxWidth.
              if (mChannel != null && Objects.equals(channel.id, mChannel.id)) {
                if (!mChannel.isSkyChannel()) {
                  mLayoutMatches.removeViewAt(0);
                }
                mScrollToCurrent = (mLayoutMatches.getChildCount() - 1) * boxWidth;
                setSelectedIndex(mLayoutMatches.getChildCount() - 1);
              }
            }
          }
        }
      }

      // The show is refreshed only while attached, since the receiver can fire at any time.
      if (isAdded() && !isRemoving()) {
        if (mChannel != null) {
          setupShow();
        }
      }
    }
  }

  private void initTimeChange() {
    if (mTimeChangeReceiver == null) {
      // Each minute tick rebuilds the row, so sub-channels with no current show drop out, and then
      // posts the elapsed-time event.
      mTimeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
          setChannelSelector();
          BaseApplication.EventBus.post(TimeElapsedEvent.Instance);
        }
      };

      // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered in code, as
      // this one is.
      getActivity().registerReceiver(mTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }
  }

  @Subscribe
  public void onPlayerCommand(final PlayerCommand command) {
    if (command instanceof PlayerCommand.ChangeOSDVisibility) {
      if (mLayoutControlsParent != null && mLayoutControlsParent.getVisibility() == View.VISIBLE) {
        hideControls();
        mRoot.removeCallbacks(mRunHideControls);
      } else {
        showControls();
        mRoot.postDelayed(mRunHideControls, 5000);
      }
    }
  }

  @Subscribe
  public void onCloseOSDCommand(final CloseOSDCommand command) {
    // Drops any pending delayed hide and queues an immediate one on the view's message queue.
    mRoot.removeCallbacks(mRunHideControls);
    mRoot.post(mRunHideControls);
  }

  @Subscribe
  public void onSwitchChannelCommand(final SwitchChannelCommand command) {

    // The arguments bundle is changed in place and handed to the new PlayerFragment, so the next
    // controls see the new channel and the switch flag.
    mArgs.putSerializable(Channel.class.getName(), command.channel);
    mArgs.putBoolean("ChannelSwitched", true);
    mIsChannelSwitched = true;

    if (mLayoutMatches != null) {
      for (int i = 0; i < mLayoutMatches.getChildCount(); i++) {
        final View v = mLayoutMatches.getChildAt(i);
        if (v instanceof ChannelBoxView) {
          final ChannelBoxView box = (ChannelBoxView) v;
          final Channel ch = (Channel) box.getTag();
          // Compares ids by int value rather than by reference, so matching boxed ids compare
          // equal.
          final boolean selected = ch.id.intValue() == command.channel.id.intValue();
          box.setSelected(selected);
        }
      }
    }
    final View tabletNowTvPlayer = getActivity().findViewById(R.id.now_tv_player);
    final boolean hasPlayer = tabletNowTvPlayer != null;

    // Tablets that show a player view put the new player there; other layouts use the epg_player
    // container.
    final int container = (!DimensionUtils.isTablet() || !hasPlayer) ? R.id.epg_player : R.id.now_tv_player;

    getActivity().getSupportFragmentManager().beginTransaction()
        .replace(container, Fragment.instantiate(getActivity(), PlayerFragment.class.getName(), mArgs), Tags.Player).commitAllowingStateLoss();
  }
}
