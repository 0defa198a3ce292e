/*
 * A fixed-size channel card that shows the channel's current show with its start, end and
 * progress, and turns taps into play, stop and channel-switch events on the application event bus.
 * A Channel arrives through setTag, which schedules updateView. That method sizes the card,
 * fetches shows when the channel has none, fills in the current show and starts a repeating image
 * refresh on the shared handler. While attached, the card redraws its show on each time tick and
 * its colours and icon on each player event. Detaching stops the fetch, the bus listening and the
 * refresh.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Sets;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.CloseOSDCommand;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.event.SwitchChannelCommand;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import timber.log.Timber;

public final class ChannelBoxView extends RelativeLayout implements View.OnClickListener {
    private Channel channel;
    private TextView textShowTitle;
    private TextView textStart;
    private TextView textEnd;
    private ImageView imgLiveThumb;
    private ImageView imgAction;
    private ImageView imgLogo;
    private ProgressBar progressBar;
    private RelativeLayout boxBottom;

    /**
     * Holds pending show fetches so that detaching can stop them before they write into a card
     * that is off screen.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * When true, colours follow selection instead of playback, and the action and logo images are
     * hidden.
     */
    private boolean isOSD;

    /**
     * Reloads the channel logo into the thumbnail, keeping the current image as placeholder so it
     * does not flash empty, then schedules itself again after
     * Constants.UpdatePreviewImageInterval.
     */
    private final Runnable runPreviewImageUpdate = new Runnable() {
        @Override
        public void run() {
            BaseApplication.Picasso.load(channel.channelLogo).placeholder(imgLiveThumb.getDrawable()).into(imgLiveThumb);
            // updateView posts this runnable each time it runs, so queued copies could pile up;
            // removing them first leaves exactly one pending run.
            BaseApplication.Handler.removeCallbacks(runPreviewImageUpdate);
            BaseApplication.Handler.postDelayed(runPreviewImageUpdate, Constants.UpdatePreviewImageInterval);
        }

    };

    public ChannelBoxView(Context context) {
        super(context);
        init(context);
    }

    public ChannelBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChannelBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOSD(boolean OSD) {
        isOSD = OSD;
    }

    /**
     * A tap on the action button posts a stop request when the channel is playing and a play
     * request otherwise. With shouldSelect set, a playing channel also posts CloseOSDCommand. A
     * channel with bulk content then goes fullscreen on tablets or gets a play request on phones,
     * and any other channel is switched to unless the player is locked. An action-button tap with
     * shouldSelect set posts both sets of events.
     */
    public void handleClick(View v, boolean shouldSelect) {

        if (v.getId() == R.id.ib_item_channel_box_action) {
            if (channel.isPlaying) {
                BaseApplication.EventBus.post(new StopRequestEvent(channel));
            } else {
                BaseApplication.EventBus.post(new PlayRequestEvent(channel));
            }
        }

        if (shouldSelect) {
            if (channel.isPlaying) {
                BaseApplication.EventBus.post(new CloseOSDCommand());
            }
            if (BulkContentController.hasBulkContent(channel)) {
                if (DimensionUtils.isTablet()) {
                    // The command carries this channel, an empty channel list and a rectangle at
                    // the origin sized like the preview image, and it is posted before the
                    // fullscreen and switch commands.
                    Point point = DimensionUtils.getPreviewImageSize(null);
                    Rect rect = new Rect(0, 0, point.x, point.y);
                    //Bring player to location
                    BaseApplication.EventBus.post(new PlayChannelCommand(channel, new Channels(new ArrayList<Channel>()), rect));
                    //Set fullscreen
                    BaseApplication.EventBus.post(new PlayerCommand.FullScreen(true));
                    BaseApplication.EventBus.post(new SwitchChannelCommand(channel));
                } else {
                    BaseApplication.EventBus.post(new PlayRequestEvent(channel));
                }
            } else {
                // The lock is taken before the switch is posted, so repeated taps post only one
                // SwitchChannelCommand until the lock is released.
                if (!BaseApplication.isMobileTvPlayerLocked()) {
                    BaseApplication.setMobileTvPlayerLocked(true);
                    BaseApplication.EventBus.post(new SwitchChannelCommand(channel));
                }
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        changeTextColor(selected);
    }

    /**
     * The tag must be a Channel, because it is cast and kept as the card's channel; the redraw is
     * posted instead of being run at once.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        channel = (Channel) tag;
        post(this::updateView);
    }

    /**
     * Registers for bus events, which the unregister on detach balances, and redraws the card for
     * its current channel.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaseApplication.EventBus.register(this);
        updateView();
    }

    /**
     * The whole card and the action button share this listener; selection happens only when
     * isShown reports the card and all its ancestors as visible.
     */
    @Override
    public void onClick(View v) {
        handleClick(v, isShown());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared, not disposed, so a box attached again can fetch its shows.
        subscriptions.clear();
        BaseApplication.EventBus.unregister(this);
        BaseApplication.Handler.removeCallbacks(runPreviewImageUpdate);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_channel_box, this);

        textShowTitle = (TextView) findViewById(R.id.tv_item_channel_box_show_title);
        textStart = (TextView) findViewById(R.id.tv_item_channel_box_start);
        textEnd = (TextView) findViewById(R.id.tv_item_channel_box_end);
        imgLiveThumb = (ImageView) findViewById(R.id.iv_item_channel_box_live_thumb);
        imgAction = (ImageView) findViewById(R.id.ib_item_channel_box_action);
        imgAction.setOnClickListener(this);
        imgLogo = (ImageView) findViewById(R.id.iv_item_channel_box_bottom);
        boxBottom = (RelativeLayout) findViewById(R.id.rl_item_channel_box_bottom);
        progressBar = (ProgressBar) findViewById(R.id.pb_item_channel_box_time);
        setSoundEffectsEnabled(false);
        setOnClickListener(this);
    }

    /**
     * Progress counts seconds. For a show from 20:00 to 21:00 at 20:15, the maximum is 3600 and
     * the progress is 900. Without a current show, the title falls back to the channel name and
     * the progress bar is hidden.
     */
    private void updateCurrent() {
        Show current = ChannelController.getCurrentShow(channel);
        if (current != null) {
            textShowTitle.setText(current.formatTitle.content);
            textStart.setText(DateUtils.extractHourMinFromDateTime(current.start));
            textEnd.setText(DateUtils.extractHourMinFromDateTime(current.end));
            progressBar.setMax(Seconds.secondsBetween(current.start, current.end).getSeconds());
            progressBar.setProgress(Seconds.secondsBetween(current.start, DateTime.now()).getSeconds());
            progressBar.setVisibility(VISIBLE);

            changeTextColor(isSelected());
        } else {
            textShowTitle.setText(channel.name);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * In OSD mode the white text and selected bar mean the flag passed in; otherwise they mean the
     * channel is playing. The action icon is reset on each call, and its level then selects the
     * playing look (1) or the stopped look (0).
     */
    private void changeTextColor(boolean shouldUseWhiteColor) {
        textShowTitle.setTextColor((isOSD ? shouldUseWhiteColor : channel.isPlaying) ? getResources().getColor(R.color.white) : getResources().getColor(R.color.font_color_general));
        textStart.setTextColor((isOSD ? shouldUseWhiteColor : channel.isPlaying) ? getResources().getColor(R.color.white) : getResources().getColor(R.color.font_color_general));
        textEnd.setTextColor((isOSD ? shouldUseWhiteColor : channel.isPlaying) ? getResources().getColor(R.color.white) : getResources().getColor(R.color.font_color_general));
        imgAction.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_small_gray_drawable));
        boxBottom.setBackgroundColor((isOSD ? shouldUseWhiteColor : channel.isPlaying) ? getResources().getColor(R.color.channel_box_bottom_selected) : getResources().getColor(R.color.channel_box_bottom_unselected));

        if (channel != null && channel.isPlaying) {
            imgAction.getDrawable().setLevel(1);
        } else {
            imgAction.getDrawable().setLevel(0);
        }
    }

    private void updateView() {
        // INVISIBLE rather than GONE, so the hidden images keep their space and the card layout
        // does not shift.
        if (isOSD) {
            imgAction.setVisibility(INVISIBLE);
            imgLogo.setVisibility(INVISIBLE);
        }

        Resources resource = getResources();

        // The card must already have layout parameters from its parent, because their width and
        // height are overwritten with fixed dimensions here.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        layoutParams.width = resource.getDimensionPixelSize(R.dimen.box_live_match_width);
        layoutParams.height = resource.getDimensionPixelSize(R.dimen.box_live_match_height);

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // Half the default margin on each side, so with margin_default at 16 each card gets 8
            // left and 8 right, and neighbours sit 16 apart.
            int margin = resource.getDimensionPixelSize(R.dimen.margin_default) / 2;
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
        }

        setLayoutParams(layoutParams);

        // Shows are fetched only when the channel has none, and answered on the main thread for the
        // views. A null result is ignored and errors are only logged.
        if (channel.shows == null || channel.shows.size() == 0) {
            Disposable subscription = ChannelController.getChannelShows(Sets.newHashSet(channel.id))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(shows -> {
                        if (shows != null) {
                            channel.addShows(shows);
                            updateCurrent();
                        }
                    }, Timber::e);
            subscriptions.add(subscription);
        } else {
            updateCurrent();
        }

        BaseApplication.Handler.post(runPreviewImageUpdate);
    }

    /**
     * Recomputes the current show and its progress on each TimeElapsedEvent.
     */
    @Subscribe
    public void onTimeElapsed(TimeElapsedEvent event) {
        updateCurrent();
    }

    /**
     * Started and Stopped change the playing flag and icon only when they name this channel and
     * are not flagged isMatch. Preparing clears the flag whatever is being prepared. Colours are
     * recomputed after every player event.
     */
    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        if (event instanceof PlayerEvent.Started) {
            PlayerEvent.Started started = (PlayerEvent.Started) event;
            if (!started.isMatch && started.objectId.equals(channel.id)) {
                channel.isPlaying = true;
                imgAction.getDrawable().setLevel(1);
            }
        } else if (event instanceof PlayerEvent.Stopped) {
            PlayerEvent.Stopped stopped = (PlayerEvent.Stopped) event;
            if (!stopped.isMatch && stopped.objectId.equals(channel.id)) {
                channel.isPlaying = false;
                imgAction.getDrawable().setLevel(0);
            }
        } else if (event instanceof PlayerEvent.Preparing) {
            channel.isPlaying = false;
        }
        changeTextColor(isSelected());
    }
}
