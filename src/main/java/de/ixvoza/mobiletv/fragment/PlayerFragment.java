/*
 * Plays one channel's stream in a `VideoView`, either as a full player with a controls child
 * fragment or as a bare preview. `onCreate` reads the arguments, or saved state when no arguments
 * exist, to get the channel, the preview and fullscreen flags and the inline bounds, and it
 * registers a screen on/off receiver. `onViewCreated` lays out the view and calls `startStream`,
 * which arms a 30-second timeout, attaches the controls and asks `BulkContentController` for the
 * stream URL; the callback builds the media params and starts playback. Events from the Otto bus
 * (`Prepared`, `Started`, `ExoPlayerError`, `Stopped`) then cancel the timeout, hide the loader,
 * set orientation and update `BaseApplication`'s shared streaming and lock flags. Preview mode
 * skips the controls, the keep-screen-on flag and the shared streaming state.
 */
package de.ixvoza.mobiletv.fragment;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.broadcast.ScreenStatusReceiver;
import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.dialog.ErrorDialogFragment;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ScreenStatusChangedEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.PlayerParams;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

import timber.log.Timber;

public final class PlayerFragment extends Fragment {
    @BindView(R.id.vv_player) VideoView mVideoView;
    @BindView(R.id.v_player_progress_bg) ImageView mImagePreviewBackground;
    @BindView(R.id.tv_player_progress_hint) TextView mTextProgressHint;
    @BindView(R.id.pb_player_loader) CircularProgressView mProgressBarLoader;
    /**
     * Bundle this fragment was started with, or the saved state standing in for it; it is handed
     * to the controls fragment and written back out in `onSaveInstanceState`.
     */
    private Bundle mArgs;
    private Channel mChannel;
    /**
     * Inline position and size of the player, applied only when not fullscreen.
     */
    private Rect mBounds;
    /**
     * Pending stream-start timeout, or null when none is armed.
     */
    private Timer mTimeoutTimer;
    private boolean mFullScreen;
    private PlayerControlsFragment mControlsFragment;
    private ScreenStatusReceiver mScreenStatusReceiver;
    /**
     * Params of the live stream, set only once the stream URL has arrived; time-shifted playback
     * derives its params from these.
     */
    private VideoView.MediaParams mMediaParams;
    private boolean mIsPreviewStream;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a live-standings fragment is showing, it is replaced under the same tag by an
        // animate-out fragment so it slides away while the player opens.
        if (getFragmentManager().findFragmentByTag(Tags.LiveStandings) != null) {
            Fragment fragmentLiveAnimOut = Fragment.instantiate(getActivity(), AnimateOutFragment.class.getName());
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.ph_live_standings, fragmentLiveAnimOut, Tags.LiveStandings)
                    .commitAllowingStateLoss();
        }

        // Fullscreen is on if either the saved preference or the fullscreen argument asks for it,
        // and never for a preview.
        mFullScreen = PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance).getBoolean(Constants.SharedPrefPlayerFullscreen, false);
        mArgs = getArguments();
        // After recreation the saved state contains the original arguments (see
        // `onSaveInstanceState`), so it can stand in for them.
        if (mArgs == null) {
            mArgs = savedInstanceState;
        }
        mChannel = (Channel) mArgs.getSerializable(Channel.class.getName());
        mIsPreviewStream = mArgs.getBoolean("isPreviewStream", false);
        // The flag is forced false in the shared bundle, so the controls fragment later created
        // from `mArgs` sees it as false.
        mArgs.putBoolean("IsMatchDay", false);
        mFullScreen = !mIsPreviewStream && (mFullScreen || mArgs.getBoolean("playchannel.fullscreen", false));
        mBounds = mArgs.getParcelable("Bounds");
        // Registered here and unregistered in `onDestroy`; the two calls must stay paired.
        mScreenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        getActivity().registerReceiver(mScreenStatusReceiver, intentFilter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering in `onAttach` and unregistering in `onDetach` limits the `@Subscribe`
        // methods to the attached lifetime.
        BaseApplication.EventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoView.setPreviewStream(mIsPreviewStream);

        // A preview shows no loader, hint or channel image; a full player shows the channel's
        // preview image behind the loader until playback is prepared.
        if (mIsPreviewStream) {
            mImagePreviewBackground.setVisibility(View.GONE);
            mTextProgressHint.setVisibility(View.GONE);
            mProgressBarLoader.setVisibility(View.GONE);
        } else if (mChannel != null && BaseApplication.Picasso != null && mImagePreviewBackground != null && TextUtils.isEmpty(mChannel.previewImage) == false) {
            // `NO_CACHE` makes Picasso neither read this image from nor store it in its memory
            // cache.
            BaseApplication.Picasso.load(mChannel.previewImage)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(mImagePreviewBackground);
        }

        // Fullscreen hides the status bar, dims the system UI and forces landscape.
        if (mFullScreen) {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(layoutParams);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getActivity().setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Inline mode sizes the fragment's root view from `mBounds`; for example, bounds left
            // 0, top 200, right 1080, bottom 808 give a 1080×608 view with top margin 200 and left
            // margin 0.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = mBounds.width();
                layoutParams.height = mBounds.height();
                layoutParams.topMargin = mBounds.top;
                layoutParams.leftMargin = mBounds.left;
                view.setLayoutParams(layoutParams);
            }
        }

        // Streaming starts before the fragment is shown, so the timeout is already running when it
        // becomes visible.
        startStream();

        // Show the view with a FragmentTransaction.
        getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        // The controls learn the fullscreen state through the bus; a preview posts nothing.
        if (!mIsPreviewStream) {
            BaseApplication.EventBus.post(new PlayerCommand.FullScreen(mFullScreen));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mChannel != null) {
            // Posted on each start so listeners learn which channel id this player holds.
            BaseApplication.EventBus.post(new PlayerEvent.Inited(mChannel.id));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the arguments into the saved state so `onCreate` can fall back to them on
        // recreation.
        outState.putAll(mArgs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelled here as well as in `onDestroy`, so no timeout fires after the fragment leaves
        // its activity.
        stopTimeoutListener();
        BaseApplication.EventBus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mIsPreviewStream) {
            // this indicates that the current channel gets no longer active.
            BaseApplication.EventBus.post(new PlayerEvent.Destroyed());
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        stopTimeoutListener();
        // The fullscreen window flag is cleared on every destroy, preview or not.
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(layoutParams);
        if (mChannel != null) {
            mChannel.isPlaying = false;
        }

        getActivity().unregisterReceiver(mScreenStatusReceiver);
        mVideoView.stop();
        mImagePreviewBackground.setImageBitmap(null);
    }

    /**
     * Reads the window's actual flag rather than `mFullScreen`, so it reflects fullscreen changes
     * made elsewhere.
     */
    public boolean isFullScreen() {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        return (layoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Stops playback and forgets the controls fragment, so the next `startStream` or `Prepared`
     * event instantiates a new one.
     */
    public void dropControls() {
        stop();
        mControlsFragment = null;
    }

    public void stop() {
        // Preview stream doesn't need to interact with controls
        if (!mIsPreviewStream) {
            BaseApplication.PlayerStreaming = false;
            BaseApplication.setMobileTvPlayerLocked(false);
            // The stop itself is requested through the bus, and the shared flags are reset before
            // the command goes out.
            BaseApplication.EventBus.post(new PlayerCommand.Stop());
        }
    }

    public void resetFullScreen() {
        if (mControlsFragment != null) {
            mControlsFragment.toggleFullscreen();
        }
    }

    private void startStream() {
        Timber.d("startStream");
        // The timeout is armed first, so the whole URL lookup and prepare phase must finish within
        // it.
        startTimeoutListener();
        if (getActivity() != null) {
            // The application should not turn his display off while playing. So keep it on while playing.
            if (!mIsPreviewStream) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // Preview streams do not need to have any controls
        if (!mIsPreviewStream) {
            // An existing controls fragment is reused and only re-attached to the placeholder.
            if (mControlsFragment == null) {
                // Instantiate player controls
                mControlsFragment = (PlayerControlsFragment) Fragment.instantiate(getActivity(), PlayerControlsFragment.class.getName(), mArgs);
            }
            requireFragmentManager()
                    .beginTransaction()
                    .replace(R.id.ph_player_controls, mControlsFragment, Tags.PlayerControls)
                    .commitAllowingStateLoss();
        }

        // A full player with player params is marked as playing and fetches its URL with the
        // license URL and auth data, but only when the channel has bulk content; a preview, or a
        // channel without params, fetches its URL with no license data.
        if (mChannel != null && mChannel.getPlayerParams() != null && !mIsPreviewStream) {
            mChannel.isPlaying = true;
            // The stream is started only if the channel has bulk content
            if (BulkContentController.hasBulkContent(mChannel)) {
                PlayerParams playerParams = mChannel.getPlayerParams();
                setBulkContentStreamUrl(playerParams.licenseServerUrl, playerParams.authXml);
            }
        } else if (mChannel != null) {
            setBulkContentStreamUrl(null, null);
        }
    }

    private void setBulkContentStreamUrl(@Nullable final String licenseServerUrl, @Nullable final String authXml) {
        // The URL arrives asynchronously in this callback, so the fragment state is rechecked
        // before any UI work.
        BulkContentController.getStreamUrl(mChannel, url -> {
            // The link may arrive after the user has left the player.
            if (!isAdded() || isRemoving()) {
                return;
            }
            // An empty URL leaves the player via back navigation and shows the stream server error
            // dialog.
            if (TextUtils.isEmpty(url)) {
                getActivity().onBackPressed();
                ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment(
                        getString(R.string.stream_server_error_header),
                        getString(R.string.stream_server_error_content));

                errorDialogFragment.show(getFragmentManager(), Tags.ErrorDialog);
            } else {
                Timber.d("setBulkContentStreamUrl setMediaParams url");
                setLiveStreamMediaParams(url, licenseServerUrl, authXml);
            }
        });
    }

    private void setLiveStreamMediaParams(final String url, @Nullable final String licenseServerUrl, @Nullable final String authXml) {
        Timber.d("setLiveStreamMediaParams url<%s> licenseServerUrl<%s> authXml<%s>", url, licenseServerUrl, authXml);
        // Stored so later `PlayLive` and `PlayFromTime` commands can restart from it.
        mMediaParams = new VideoView.MediaParams(url, licenseServerUrl, authXml);
        mVideoView.setMetaData(mChannel.id);
        playLiveStream();

        // The controls' stream state is reset to the start time of the show currently running on
        // the channel, if one is found.
        if (mControlsFragment != null) {
            final Show currentShow = ChannelController.getCurrentShow(mChannel);
            if (currentShow != null) {
                mControlsFragment.resetStreamStateController(currentShow.start);
            }
        }
    }

    private void playLiveStream() {
        // Live playback keeps the current seek position, while time-shifted playback resets it;
        // that flag is the only other difference between the two paths.
        mVideoView.setShouldResetSeekPosition(false);
        mVideoView.playMediaParams(mMediaParams);
    }

    // Plays the current stream from the given time
    private void playStreamFromTime(DateTime playTime) {
        // Builds a URL for the requested time from the live URL and reuses the same license URL
        // and auth data.
        final String streamUrl = FeatureTagController.getStreamUrlForTime(mMediaParams.getUrl(), playTime);
        VideoView.MediaParams mediaParams = new VideoView.MediaParams(
                streamUrl,
                mMediaParams.getLicenseServerUrl(),
                mMediaParams.getAuthXml()
        );
        mVideoView.setShouldResetSeekPosition(true);
        mVideoView.playMediaParams(mediaParams);
    }

    private void startTimeoutListener() {
        // Cancels any earlier timer so that at most one timeout is pending.
        stopTimeoutListener();

        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread, so the fragment's state is checked before acting and
                // the timer cancels itself.
                if (isAdded() && !isDetached() && !isRemoving()) {
                    stopTimeoutListener();
                    // Stopping and showing a dialog touch views and fragments, so both are posted
                    // to the UI thread.
                    getActivity().runOnUiThread(() -> {
                        stop();

                        if (!mIsPreviewStream) {
                            try {
                                ErrorDialogFragment errorDialog = new ErrorDialogFragment(
                                        getString(R.string.stream_server_error_header),
                                        getString(R.string.stream_server_error_content));
                                errorDialog.show(getFragmentManager(), Tags.ErrorDialog);
                            } catch (IllegalStateException e) {
                                Timber.e(e, "startTimeoutListener");
                            }
                        }
                    });
                }
            }
        }, 30 * 1000);
    }

    private void stopTimeoutListener() {
        // The null check makes repeated calls harmless.
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    }

    /**
     * Once prepared, the timeout is cancelled and the loader and preview image are hidden.
     */
    private void onPlayerEventPreparedReceived(PlayerEvent.Prepared event) {
        stopTimeoutListener();
        mProgressBarLoader.setVisibility(View.GONE);
        mImagePreviewBackground.setVisibility(View.GONE);
        if (!mIsPreviewStream) {
            if (mControlsFragment == null) {
                // Instantiate player controls
                mControlsFragment = (PlayerControlsFragment) Fragment.instantiate(getActivity(), PlayerControlsFragment.class.getName(), mArgs);
            }
            // `isPlaying` is set by `startStream` only for a full player with player params, so
            // only then do the controls receive the channel.
            if (mChannel != null && mChannel.isPlaying) {
                mControlsFragment.setChannel(mChannel);
            }
            // Lets the controls fragment reach this fragment as its target.
            mControlsFragment.setTargetFragment(this, 0);
            mControlsFragment.setupEvent(event);
        }
    }

    private void onPlayerEventStartedReceived() {
        if (mControlsFragment != null) {
            // Reads `getArguments()` directly, not `mArgs`, so after recreation without arguments
            // this call would face a null bundle.
            mControlsFragment.showControls(getArguments().getBoolean("ChannelSwitched", false));
        }

        // Phones are forced to landscape in fullscreen and to portrait otherwise. Tablets keep
        // whatever orientation they have. A preview changes neither the orientation nor the streaming flag.
        if (!DimensionUtils.isTablet() && !mIsPreviewStream) {
            getActivity().setRequestedOrientation(mFullScreen ? SCREEN_ORIENTATION_LANDSCAPE : SCREEN_ORIENTATION_PORTRAIT);
        }

        if (!mIsPreviewStream) {
            BaseApplication.PlayerStreaming = true;
        }
        // The video becomes visible only once playback has started.
        mVideoView.setVisibility(View.VISIBLE);
    }

    private void onPlayerEventErrorReceived(final PlayerEvent.ExoPlayerError event) {
        // Stops first; on phones the orientation is then set from `mFullScreen`, even for a
        // preview.
        stop();
        if (!DimensionUtils.isTablet()) {
            getActivity().setRequestedOrientation(mFullScreen ? SCREEN_ORIENTATION_LANDSCAPE : SCREEN_ORIENTATION_PORTRAIT);
        }
        if (!mIsPreviewStream) {
            final String errorString = event.errorString;
            // An empty message shows a toast, the stream server error text gets its own header,
            // and any other text is shown prefixed in a generic dialog.
            if (TextUtils.isEmpty(errorString)) {
                Toast.makeText(getActivity(), "MediaPlayer Fehler\n", Toast.LENGTH_LONG).show();
            } else {
                if (errorString.equals(getString(R.string.stream_server_error_content))) {
                    ErrorDialogFragment errorDialog = new ErrorDialogFragment(
                            getString(R.string.stream_server_error_header),
                            errorString);
                    errorDialog.show(getFragmentManager(), Tags.ErrorDialog);
                } else {
                    ErrorDialogFragment errorDialog = new ErrorDialogFragment("MediaPlayer Fehler\n" + event.errorString);
                    errorDialog.show(getFragmentManager(), Tags.ErrorDialog);
                }
            }
        }
    }

    private void onPlayerEventStoppedReceived() {
        BaseApplication.setMobileTvPlayerLocked(false);
        BaseApplication.PlayerStreaming = false;
        // On phones the orientation falls back to portrait unless the controls report a channel
        // switch in progress.
        if (!DimensionUtils.isTablet() && (mControlsFragment == null || !mControlsFragment.isChannelSwitch())) {
            getActivity().setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Subscribe
    public void onPlayerCommand(PlayerCommand command) {
        Timber.d("onPlayerCommand %s", command.printType());
        // `PlayFromTime` restarts time-shifted, `PlayLive` replays the stored live params, and
        // other commands are ignored here.
        if (command instanceof PlayerCommand.PlayFromTime) {
            playStreamFromTime((((PlayerCommand.PlayFromTime)command).getPlayTime()));
        } else if (command instanceof PlayerCommand.PlayLive) {
            playLiveStream();
        }
    }

    @Subscribe
    public void onScreenStatusChanged(ScreenStatusChangedEvent screenEvent) {
        // Screen off posts a stop request; screen on is ignored here.
        if (!screenEvent.isScreenOn()) {
            BaseApplication.EventBus.post(new StopRequestEvent());
        }
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        // Events that arrive after the fragment is removed or is being removed are dropped.
        if (!isAdded() || isRemoving()) {
            return;
        }

        if (event instanceof PlayerEvent.Prepared) {
            PlayerEvent.Prepared preparedEvent = (PlayerEvent.Prepared) event;
            onPlayerEventPreparedReceived(preparedEvent);

        } else if (event instanceof PlayerEvent.Started) {
            onPlayerEventStartedReceived();

        } else if (event instanceof PlayerEvent.ExoPlayerError) {
            PlayerEvent.ExoPlayerError errorEvent = (PlayerEvent.ExoPlayerError) event;
            onPlayerEventErrorReceived(errorEvent);

        } else if (event instanceof PlayerEvent.Stopped) {
            onPlayerEventStoppedReceived();
        } else if (event instanceof PlayerEvent.RenderingStarted) {
            // `RenderingStarted` only releases the player lock.
            BaseApplication.setMobileTvPlayerLocked(false);
        }
    }
}
