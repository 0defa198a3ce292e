/*
 * Wraps a MediaPlayer and a TextureView in one frame. playMediaParams builds a fresh player for
 * each stream, and the texture's Surface goes to whichever of the two becomes ready second. The
 * player's callbacks set flags that gate every control method: mPrepared guards each call that
 * needs a prepared player, and mPlayWhenReady carries a play or pause request from before
 * preparation into onPrepared. Events are queued to the main looper, so subscribers never run
 * inside a player callback or a public method. The video size and the fullscreen flag set the
 * TextureView's layout size.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;

import java.io.IOException;

import timber.log.Timber;

/**
 * Plays a stream on the platform MediaPlayer into a TextureView. Player events go on the bus on
 * the main thread, carrying the id given to setMetaData. While attached the view listens for the
 * Stop and Mute commands; detaching releases the player.
 */
public final class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Seek steps in ms: rewind jumps 5 s back and forward jumps 15 s ahead.
     */
    private static final int FAST_REWIND_MS = 5000;
    private static final int FAST_FORWARD_MS = 15000;

    /**
     * Main-looper handler, so every event reaches the bus on the main thread, whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextureView mTextureView;
    /**
     * Null before the first playMediaParams and after release. Methods that touch it check either
     * for null or for mPrepared, which release clears.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Surface over the TextureView's texture; null until the texture is available and again after
     * it is destroyed.
     */
    private Surface mSurface;
    private Integer mObjectId = 0;
    private boolean mPrepared;
    /**
     * mStarted and mRenderingStarted make Started and RenderingStarted fire at most once per
     * stream; playMediaParams resets both.
     */
    private boolean mStarted;
    private boolean mRenderingStarted;
    /**
     * Requested play state, kept across preparation. It is true for each new stream, set by
     * requestPlayPause, and read by onPrepared and replay.
     */
    private boolean mPlayWhenReady;
    private boolean mShouldResetSeekPosition;
    private boolean mPreviewStream;
    private boolean mMuted;
    private boolean mFullscreen;
    /**
     * Last percent from onBufferingUpdate, 0 to 100, reset for each stream.
     */
    private int mBufferedPercent;
    /**
     * Video size in pixels from the player. While either value is 0, updateVideoLayout does
     * nothing.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The TextureView is the only child. updateVideoLayout later replaces its layout params to
     * size the picture, and CENTER gravity keeps it centred in the frame.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Each call replaces the current player, without a Stopped event, and plays the given url.
     */
    public void playMediaParams(MediaParams mediaParams) {
        Timber.d("playMediaParams %s", mediaParams.getUrl());
        // The old player is released first, so its callbacks stop and mPrepared stays false until
        // the new player prepares.
        release();
        mStarted = false;
        mRenderingStarted = false;
        // A new stream plays as soon as it is prepared, whatever pause request came before.
        mPlayWhenReady = true;
        mBufferedPercent = 0;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        // If the texture isn't ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        // Mute and preview state outlive players, so each new player gets them here.
        applyVolume();
        // Posted before setDataSource, so a failing url yields Preparing, then ExoPlayerError,
        // then Stopped, in that order.
        postEvent(new PlayerEvent.Preparing());
        try {
            mMediaPlayer.setDataSource(mediaParams.getUrl());
            // Asynchronous: the result arrives later in onPrepared or onError.
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "playMediaParams");
            onPlayerError(e.getMessage(), e.toString());
        }
    }

    /**
     * With true the next stream starts from its beginning, e.g. a time-shifted stream at its start
     * time; with false the player's own start position is kept, e.g. the live edge.
     */
    public void setShouldResetSeekPosition(boolean shouldResetSeekPosition) {
        mShouldResetSeekPosition = shouldResetSeekPosition;
    }

    /**
     * The id is the objectId of the Started, RenderingStarted and Stopped events.
     */
    public void setMetaData(Integer objectId) {
        mObjectId = objectId;
    }

    /**
     * A preview plays silent and follows no Stop or Mute command; its fragment ends it.
     */
    public void setPreviewStream(boolean previewStream) {
        mPreviewStream = previewStream;
        applyVolume();
    }

    /**
     * Releases the player and posts Stopped, if a player was there.
     */
    public void stop() {
        // Without a player this is a no-op, so a Stop command followed by detaching posts Stopped
        // only once.
        if (mMediaPlayer != null) {
            release();
            postEvent(new PlayerEvent.Stopped(false, mObjectId));
        }
    }

    /**
     * Full screen fills the whole view and crops what overflows; otherwise the whole picture shows.
     */
    public void requestFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        updateVideoLayout();
    }

    public void requestPlayPause(boolean play) {
        mPlayWhenReady = play;
        // Before preparation only the request is stored; onPrepared acts on it.
        if (mPrepared) {
            if (play) {
                startPlayback();
            } else {
                // Pausing leaves mStarted set, so resuming posts no second Started.
                mMediaPlayer.pause();
            }
        }
    }

    public void requestMute(boolean mute) {
        mMuted = mute;
        applyVolume();
    }

    public void replay() {
        if (mPrepared) {
            // Works after completion too, since onCompletion keeps the player.
            mMediaPlayer.seekTo(0);
            if (mPlayWhenReady) {
                startPlayback();
            }
        }
    }

    public void fastRewind() {
        if (mPrepared) {
            // Clamped at 0: at 3000 ms, 3000 - 5000 becomes 0.
            mMediaPlayer.seekTo((int) Math.max(0, getCurrentPosition() - FAST_REWIND_MS));
        }
    }

    public void fastForward() {
        if (mPrepared) {
            long position = getCurrentPosition() + FAST_FORWARD_MS;
            // Clamped to the duration when one is known. With duration 0 the target passes
            // unclamped: 10000 + 15000 = 25000.
            mMediaPlayer.seekTo((int) (getDuration() > 0 ? Math.min(getDuration(), position) : position));
        }
    }

    /**
     * Positions and duration are in ms, 0 before the player is prepared and for a live duration.
     */
    public long getCurrentPosition() {
        // release clears mPrepared, so this never reads a released player.
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getBufferedPosition() {
        // Derived from the buffering percent: with a duration of 120000 ms and 40 % buffered,
        // 120000 * 40 / 100 = 48000 ms. The multiplication runs in long, and a stream with
        // duration 0 always gives 0.
        return getDuration() * mBufferedPercent / 100;
    }

    public long getDuration() {
        // MediaPlayer reports -1 when no duration is available; that becomes 0 here.
        return mPrepared ? Math.max(0, mMediaPlayer.getDuration()) : 0;
    }

    /**
     * Scales the view around its pivot, as the floating player shrinks while dragged.
     */
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow.
        BaseApplication.EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stop then releases the player, so a detached view holds no MediaPlayer and gets no more
        // commands.
        BaseApplication.EventBus.unregister(this);
        stop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, as the surface's layout params can't change within this layout pass.
        post(this::updateVideoLayout);
    }

    @Subscribe
    public void onPlayerCommand(PlayerCommand command) {
        if (mPreviewStream) {
            return;
        }
        if (command instanceof PlayerCommand.Stop) {
            stop();
        } else if (command instanceof PlayerCommand.Mute) {
            requestMute(((PlayerCommand.Mute) command).mute);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first, so getDuration and startPlayback below see a prepared player.
        mPrepared = true;
        if (mShouldResetSeekPosition) {
            // Seeks only when setShouldResetSeekPosition asked for it; otherwise the player keeps
            // the position it chose.
            mp.seekTo(0);
        }
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The reported volume is 0 while muted or previewing, matching applyVolume; otherwise it
        // is the system music stream volume.
        int volumeCurrent = mMuted || mPreviewStream ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Duration is cast to int for the event and is 0 when unknown.
        postEvent(new PlayerEvent.Prepared((int) getDuration(), audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volumeCurrent));
        if (mPlayWhenReady) {
            startPlayback();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            onRenderingStarted();
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.e("onError what %d extra %d", what, extra);
        // Formats the two codes as the error string, e.g. what 1 and extra 2 give "(1, 2)".
        onPlayerError("(" + what + ", " + extra + ")", null);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept, so a replay can start it again.
        postEvent(new PlayerEvent.Stopped(false, mObjectId));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Read by getBufferedPosition.
        mBufferedPercent = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // Refits the texture each time the player reports a new size.
        updateVideoLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface is kept, so a player created later in playMediaParams gets it as well.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Detached from the player before the surface is released.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void startPlayback() {
        // start runs on every play request, but Started is posted only on the first one for each
        // stream.
        mMediaPlayer.start();
        if (!mStarted) {
            mStarted = true;
            postEvent(new PlayerEvent.Started(false, mObjectId));
            // Without a video track nothing renders frames, so playing counts as rendering.
            if (mMediaPlayer.getVideoWidth() == 0) {
                onRenderingStarted();
            }
        }
    }

    private void onRenderingStarted() {
        // Both MEDIA_INFO_VIDEO_RENDERING_START and the no-video case in startPlayback can reach
        // here; the flag keeps the event to one.
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            postEvent(new PlayerEvent.RenderingStarted(false, mObjectId));
        }
    }

    private void onPlayerError(String errorString, String exception) {
        // The error event is posted first; stop then posts Stopped if a player still exists, and
        // the handler keeps that order.
        postEvent(new PlayerEvent.ExoPlayerError(errorString, exception));
        stop();
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            // Player volume is either 0 or full (1); the system stream volume still applies on
            // top.
            float volume = mMuted || mPreviewStream ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cleared even without a player, so every control method gated on mPrepared becomes a
        // no-op.
        mPrepared = false;
    }

    private void updateVideoLayout() {
        // Nothing is fitted until both the video size and the view size are known; onSizeChanged
        // and onVideoSizeChanged call this again later.
        if (mVideoWidth == 0 || mVideoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float widthScale = (float) getWidth() / mVideoWidth;
        float heightScale = (float) getHeight() / mVideoHeight;
        // Fullscreen takes the larger factor and crops the overflow; otherwise the smaller factor
        // fits the whole picture. For a 1920x1080 view and 640x480 video the factors are 3.0 and
        // 2.25, so fit gives 1440x1080 and fullscreen gives 1920x1440, cropped by the frame.
        float scale = mFullscreen ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        mTextureView.setLayoutParams(new LayoutParams((int) (mVideoWidth * scale), (int) (mVideoHeight * scale), Gravity.CENTER));
    }

    /**
     * Posted, so subscribers get the event on the main thread after the current call returns.
     */
    private void postEvent(PlayerEvent event) {
        mHandler.post(() -> BaseApplication.EventBus.post(event));
    }

    /**
     * Immutable description of one stream; playMediaParams reads its url.
     */
    public static class MediaParams {
        private final String url;
        private final String licenseServerUrl;
        private final String authXml;

        public MediaParams(String url, String licenseServerUrl, String authXml) {
            this.url = url;
            this.licenseServerUrl = licenseServerUrl;
            this.authXml = authXml;
        }

        public String getUrl() {
            return url;
        }

        public String getLicenseServerUrl() {
            return licenseServerUrl;
        }

        public String getAuthXml() {
            return authXml;
        }
    }
}
