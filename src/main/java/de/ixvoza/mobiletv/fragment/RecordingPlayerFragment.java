/*
 * Plays one recording in fullscreen landscape, with a control overlay on top of a VideoView.
 * newInstance packs the recording id, play URL and DRM license URL into arguments, and
 * onViewCreated reads them back to start playback. While the fragment is resumed, a main-thread
 * Handler refreshes the progress bar once per second, and pausing stops both playback and that
 * loop. The play/pause icon's selected state records whether playback is requested, and onResume
 * and the toggle both read it. Removing a recording asks for confirmation and runs a use case; on
 * success the host's list is refreshed and the fragment is popped off the back stack.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.RecordingsActivityContract;
import de.ixvoza.mobiletv.model.usecase.RemoveRecordingUseCase;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.widget.VideoView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Recording player displays player controls on top of {@link VideoView}.
 */
public class RecordingPlayerFragment extends Fragment {

  /**
   * These argument keys are shared by newInstance and onViewCreated. If they stop matching,
   * onViewCreated falls back to its defaults: an empty URL and id 0.
   */
  private static final String RECORDING_ID_EXTRA = "RECORDING_ID_EXTRA";
  private static final String RECORDING_URL_EXTRA = "RECORDING_URL_EXTRA";
  private static final String RECORDING_DRM_LICENSE_URL_EXTRA = "RECORDING_DRM_LICENSE_URL_EXTRA";
  private static final long TIME_TRACKING_INTERVAL_MS = 1000L;
  /**
   * This static main-looper handler is shared by every instance. removeCallbacks matches the
   * runnable object, so it only drops this fragment's pending tick.
   */
  private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

  /**
   * Holds the removal subscription. It is cleared in onStop and before each new removal.
   */
  private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
  private final RemoveRecordingUseCase mRemoveRecordingUseCase = new RemoveRecordingUseCase();
  /**
   * Read from the arguments in onViewCreated. It stays 0 when the key is absent.
   */
  private long mRecordingId;
  /**
   * The cast in onAttach throws ClassCastException if the host activity does not implement the
   * contract.
   */
  private RecordingsActivityContract mRecordingsActivityContract;

  @BindView(R.id.videoView) VideoView mVideoView;
  @BindView(R.id.playerOverlay) View mPlayerOverlay;
  @BindView(R.id.playPauseIv) ImageView mPlayPauseView;
  @BindView(R.id.muteIv) ImageView mMuteIv;
  @BindView(R.id.removeRecordingIv) ImageView mRemoveRecordingIv;
  @BindView(R.id.progressBar) ProgressBar mProgressBar;
  /**
   * Kept so that each new start can cancel the pending hide before scheduling another.
   */
  private Disposable mAutoHideOverlayTimer;

  /**
   * Refreshes the bar, then posts itself again after one interval. The loop keeps running until
   * stopTimeTracking removes it.
   */
  private Runnable mTimeTrackingRunnable = () -> {
    updateProgress();
    restartTimeTrackingRunnable();
  };

  /**
   * recordingId must not be null, because putLong unboxes it.
   */
  public static RecordingPlayerFragment newInstance(Long recordingId, String recordingPlayUrl, String drmLicenseUrl) {

    final Bundle args = new Bundle();
    args.putLong(RECORDING_ID_EXTRA, recordingId);
    args.putString(RECORDING_URL_EXTRA, recordingPlayUrl);
    args.putString(RECORDING_DRM_LICENSE_URL_EXTRA, drmLicenseUrl);

    final RecordingPlayerFragment fragment = new RecordingPlayerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    mRecordingsActivityContract = (RecordingsActivityContract) context; // the hosting activity is expected to implement the contract
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_recording_player, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Orientation, window flags and the action bar changed here are restored in onDestroyView.
    enterFullscreenLandscape();

    Bundle arguments = getArguments();
    if (arguments != null) {
      // A missing URL becomes the empty string. The DRM license URL may be null.
      String url = arguments.getString(RECORDING_URL_EXTRA, "");
      String drmLicenseUrl = arguments.getString(RECORDING_DRM_LICENSE_URL_EXTRA);
      mRecordingId = arguments.getLong(RECORDING_ID_EXTRA, 0);
      VideoView.MediaParams mediaParams = new VideoView.MediaParams(url, drmLicenseUrl, null);
      mVideoView.setShouldResetSeekPosition(false);
      mVideoView.playMediaParams(mediaParams);
      // Marking the icon selected means the first onResume skips playWhenReady(true). After
      // onPause clears the mark, the next onResume resumes playback.
      mPlayPauseView.setSelected(true);
      // request fullscreen after player is created
      mVideoView.post(() -> mVideoView.requestFullscreen(true));
    }

    // Runs even without arguments, so the overlay still hides after five seconds.
    startAutoHideOverlayTimer();
  }

  @Override public void onResume() {
    super.onResume();
    // Example: after a pause (unselected), resuming plays again. After onViewCreated (selected),
    // nothing extra is requested.
    if (!mPlayPauseView.isSelected()) {
      playWhenReady(true);
    }
    startTimeTracking();
  }

  @Override public void onPause() {
    super.onPause();
    playWhenReady(false);
    stopTimeTracking();
  }

  @Override public void onStop() {
    super.onStop();
    // Ends any pending removal subscription when the fragment stops.
    mCompositeDisposable.clear();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Reverses enterFullscreenLandscape. This also runs when onRecordingRemoved pops the fragment.
    exitFullscreenLandscape();
  }

  @OnClick(R.id.replayIv)
  void onReplayClicked() {
    mVideoView.replay();
    // Refreshes right away so the bar shows the replayed position before the next one-second tick.
    updateProgress();
  }

  @OnTouch(R.id.touch_area)
  boolean onTouchAreaTouched() {
    // Only an invisible overlay is shown and its timer restarted. Touches while the overlay is
    // already visible do not extend the five seconds.
    if (mPlayerOverlay.getVisibility() == View.INVISIBLE) {
      mPlayerOverlay.setVisibility(View.VISIBLE);
      startAutoHideOverlayTimer();
    }
    // return false so that the touch event is not consumed
    return false;
  }

  @OnClick(R.id.fastRewindIv)
  void onFastRewindClicked() {
    // Restarts the countdown so the overlay stays five seconds past the last press. The progress
    // is read before the seek, so the bar shows the new position on the next tick.
    startAutoHideOverlayTimer();
    updateProgress();
    mVideoView.fastRewind();
  }

  @OnClick(R.id.fastForwardIv)
  void onFastForwardClicked() {
    startAutoHideOverlayTimer();
    updateProgress();
    mVideoView.fastForward();
  }

  @OnClick(R.id.playPauseIv)
  void onPlayPauseClicked() {
    // Inverts the requested state: a selected icon means playing, so a click pauses, and vice
    // versa.
    playWhenReady(!mPlayPauseView.isSelected());
  }

  @OnClick(R.id.removeRecordingIv)
  void onRemoveRecording() {
    // Only the Yes button starts removal; Cancel just closes the dialog.
    new AlertDialog.Builder(getContext())
        .setTitle(R.string.want_to_remove_recording)
        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
          dialog.dismiss();
          removeRecording();
        })
        .setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
        .show();
  }

  @OnClick(R.id.muteIv)
  void onMuteClicked() {
    // The mute icon's selected state records the mute request. Example: unselected becomes
    // selected, and requestMute(true) is sent.
    boolean playerMuted = mMuteIv.isSelected();
    mMuteIv.setSelected(!playerMuted);
    mVideoView.requestMute(!playerMuted);
  }

  private void startAutoHideOverlayTimer() {
    // Stopping first keeps at most one pending hide, so each call restarts a full five-second
    // countdown.
    stopAutoHideOverlayTimer();
    // Observable.timer emits on RxJava's computation scheduler, so the visibility change is moved
    // to the main thread.
    mAutoHideOverlayTimer = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> mPlayerOverlay.setVisibility(View.INVISIBLE));
  }

  private void stopAutoHideOverlayTimer() {
    if (mAutoHideOverlayTimer != null && !mAutoHideOverlayTimer.isDisposed()) {
      mAutoHideOverlayTimer.dispose();
      mAutoHideOverlayTimer = null;
    }
  }

  private void startTimeTracking() {
    // Refreshes immediately; the first scheduled tick follows one interval later.
    updateProgress();
    restartTimeTrackingRunnable();
  }

  private void stopTimeTracking() {
    UI_HANDLER.removeCallbacks(mTimeTrackingRunnable);
  }

  private void restartTimeTrackingRunnable() {
    // Removing before posting keeps at most one pending tick, even when onResume and the runnable
    // both restart the loop.
    stopTimeTracking();
    // next update with constant interval - video time tracking in the UI will be performed once per second
    UI_HANDLER.postDelayed(mTimeTrackingRunnable, TIME_TRACKING_INTERVAL_MS);
  }

  private void updateProgress() {
    // Milliseconds are truncated to whole seconds for the bar. Example: 90,500 ms becomes 90.
    int position = (int) (mVideoView.getCurrentPosition() / 1000L);
    int bufferPosition = (int) (mVideoView.getBufferedPosition() / 1000L);
    int duration = (int) (mVideoView.getDuration() / 1000L);
    // The max is set before progress, because ProgressBar clamps progress against the current max.
    mProgressBar.setMax(duration);
    mProgressBar.setSecondaryProgress(bufferPosition);
    mProgressBar.setProgress(position);
  }

  private void removeRecording() {

    // A retry after a failed removal drops the earlier subscription, so each result is handled once.
    mCompositeDisposable.clear();
    mRemoveRecordingIv.setEnabled(false); // disabled until the result arrives

    mRemoveRecordingUseCase.invoke(getActivity().getApplicationContext(), mRecordingId);

    // doOnDispose re-enables the button if the subscription is disposed before a result arrives,
    // e.g. when onStop clears mCompositeDisposable.
    Disposable disposable = mRemoveRecordingUseCase.resultRelay
        .doOnDispose(() -> mRemoveRecordingIv.setEnabled(true))
        .subscribe(it -> {
          mRemoveRecordingIv.setEnabled(true);
          Timber.d("removeRecording result %s", it);
          // Success closes the player and Failed shows its message. Any other result type only
          // re-enables the button and is logged.
          if (it instanceof RemoveRecordingUseCase.Result.Success) {
            onRecordingRemoved();
          } else if (it instanceof RemoveRecordingUseCase.Result.Failed) {
            Toast.makeText(getContext(), it.message, Toast.LENGTH_LONG).show();
          }
        }, throwable -> {
          // Errors are only logged; no toast is shown.
          mRemoveRecordingIv.setEnabled(true);
          Timber.d(throwable, "removeRecording error");
        });
    mCompositeDisposable.add(disposable);
  }

  private void onRecordingRemoved() {
    Toast.makeText(getContext(), R.string.recording_removed, Toast.LENGTH_LONG).show();
    mRecordingsActivityContract.refreshRecordings();
    // Popping the back stack runs onDestroyView, which restores the portrait or tablet
    // orientation.
    getFragmentManager().popBackStack(); // close player
  }

  private void playWhenReady(boolean playWhenReady) {
    // The icon is updated before the request, so it stays the state that onResume and the toggle
    // read.
    mPlayPauseView.setSelected(playWhenReady);
    mVideoView.requestPlayPause(playWhenReady);
  }

  /** Set landscape fullscreen player state */
  private void enterFullscreenLandscape() {
    Timber.d("enterFullscreenLandscape");
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    // landscape
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    // fullscreen
    final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
    // OR adds the fullscreen bit and keeps the other window flags. The attributes take effect only
    // when written back by setAttributes.
    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    activity.getWindow().setAttributes(attrs);
    // Low-profile mode dims the system bars.
    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    // hide actionBar
    final ActionBar actionBar = activity.getSupportActionBar();
    // The host may have no support action bar, so this is null-checked.
    if (actionBar != null) {
      Timber.d("enterFullscreenLandscape hide actionBar");
      actionBar.hide();
    }
  }

  private void exitFullscreenLandscape() {
    Timber.d("exitFullscreenLandscape");
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    // portrait
    activity.setRequestedOrientation(DimensionUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // disable fullscreen
    final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
    // ANDing with the complement clears only the fullscreen bit.
    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.getWindow().setAttributes(attrs);
    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    // show actionBar
    final ActionBar actionBar = activity.getSupportActionBar();
    if (actionBar != null) {
      Timber.d("exitFullscreenLandscape show actionBar");
      actionBar.show();
    }
  }
}
