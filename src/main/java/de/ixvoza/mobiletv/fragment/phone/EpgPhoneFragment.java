/*
 * Runs the phone "now in TV" screen: a player area showing a channel preview image above a tabbed
 * pager, whose page 0 holds info on the selected channel and page 1 the channel list. Arguments
 * read in onCreate set the mode. A carousel channel starts playing once channels arrive. A future
 * show locks the floating player layout, and any channel chosen then removes this fragment and is
 * passed on over the event bus. Once the base class's setChannels override runs, it picks the
 * selected channel, fills the pager pages and may start a stream. Playback happens elsewhere:
 * selectChannel posts stop and play commands, and the player events and commands that come back
 * update isChannelPlaying, the selection and the player size.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.ActionBarManager;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.JetztImTvPageAdapter;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayEpgChannel;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.fragment.BaseChannelFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.renderables.ShowRenderable;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.FloatingPlayerLayout;
import de.ixvoza.mobiletv.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Also receives minimize, maximize, drag and destroy callbacks from its floating player layout,
 * and is subscribed to the app event bus from onAttach to onDetach.
 */
public class EpgPhoneFragment extends BaseChannelFragment implements View.OnClickListener, FloatingPlayerLayout.FloatingPlayerEvent {

    private ImageView previewImage;
    private FrameLayout playerContainer;
    private TabLayout mTabLayout;
    private ViewPager mPager;

    private JetztImTvPageAdapter mAdapter;

    /**
     * Id of the channel last passed to selectChannel; startStream compares against it so the
     * channel already selected is not started again while it plays. Starts at 0.
     */
    private int playingChannelId;
    /**
     * Player size in pixels, set in onViewCreated from DimensionUtils.getPhonePlayerSize and used
     * as the resize target for preview images.
     */
    private int playerWidth;
    private int playerHeight;
    private View root;
    private Channel selectedChannel;
    private View playImage;
    private View statusBarPlaceholder;
    /**
     * Channel handed over from the carousel; when set without a future show, setChannels starts it
     * playing at once.
     */
    private Channel fromCarousel;
    /**
     * A show that has not started yet; when set, the screen acts as a detail view with the player
     * locked and the action bar hidden, and choosing a channel leaves this fragment.
     */
    private Show futureShow;
    /**
     * Set by PlayerEvent.Started and cleared by Stopped; when false, startStream can restart the
     * same channel.
     */
    private boolean isChannelPlaying;
    private View actionBar;
    private View minimize;

    /**
     * Reminder that opened this screen; setChannels handles it once, then removes it from the
     * activity intent and the arguments.
     */
    private ReminderEvent reminderEvent;
    /**
     * Action bar title restored in onDestroyView; null leaves the title as it is.
     */
    private String prevTitle;
    // Picasso holds its targets weakly, so the logo target is kept here until it is loaded.
    private Target logoTarget;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // Arguments must be supplied, but each entry is optional and reads as null when absent.
        Bundle arguments = getArguments();
        fromCarousel = (Channel) arguments.getSerializable("playchannel.carusel");
        futureShow = (Show) arguments.getSerializable("future.show");
        reminderEvent = arguments.getParcelable(ReminderEvent.class.getName());
        prevTitle = arguments.getString("epg.prevtitle", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_epg, container, false);
        actionBar = this.getActivity().findViewById(R.id.action_bar);
        // Assumes the host is MainActivity; the cast throws otherwise.
        final ActionBarManager actionBarManager = ((MainActivity) getActivity()).getActionBarManager();
        actionBarManager.getActionbarTitle().setText(getString(R.string.now_in_tv));
        // epgLoading, epgError and epgContent are fields inherited from BaseChannelFragment;
        // epgContent must be a FloatingPlayerLayout, because it is cast to one here and
        // throughout.
        epgLoading = root.findViewById(R.id.epg_loading);
        epgError = (TextView) root.findViewById(R.id.epg_error);
        epgContent = root.findViewById(R.id.epg_content);
        ((FloatingPlayerLayout)epgContent).setFloatingPlayerEvent(this);
        playImage = root.findViewById(R.id.btn_epg_play);
        playImage.setOnClickListener(this);
        // init minimize button view
        minimize = root.findViewById(R.id.minimize);

        if (futureShow != null) {
            playImage.setVisibility(View.GONE);
            actionBarManager.setNavigationIcon(true);
            // With the "demiert" flag set, the current title is kept; otherwise the title becomes
            // the TV programme label.
            if (!getArguments().getBoolean("demiert", false)) {
                actionBarManager.setTitle(getString(R.string.navigation_tv_program));
            }
            ((FloatingPlayerLayout)epgContent).setLocked(true);

            // rotate the minimize button while a future show is displayed
            minimize.setRotation(90);
        } else {
            actionBarManager.setNavigationIcon(false);
        }

        previewImage = (ImageView) root.findViewById(R.id.img_epg_phone_preview);
        previewImage.setClickable(futureShow != null);
        root.findViewById(R.id.epg_retry).setOnClickListener(this);
        playerContainer = (FrameLayout) root.findViewById(R.id.epg_player);
        //set is not fullscreen
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance).edit().putBoolean(Constants.SharedPrefPlayerFullscreen, false).commit();
        mPager = (ViewPager) root.findViewById(R.id.pager);
        mTabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        mAdapter = new JetztImTvPageAdapter(getChildFragmentManager(), this);
        statusBarPlaceholder = root.findViewById(R.id.status_bar_placeholder);
        // Sizes the placeholder to the status bar height; onDragPercentChanged and fullscreen mode
        // later fade or hide it.
        statusBarPlaceholder.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.getStatusBarHeight()));

        // Binding wires the minimize view's click to minimize().
        ButterKnife.bind(this, root);
        if(futureShow != null) {
            actionBar.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    protected void loadChannels() {
        super.loadChannels();
        // The default background shows while loading; setChannels switches it to transparent once
        // the channels arrive.
        root.setBackgroundColor(getResources().getColor(R.color.default_bg));
    }

    /**
     * Maximizes the floating player, then after 300 ms selects and starts the channel.
     * selectChannel already sets playingChannelId, so startStream only selects again if no
     * PlayerEvent.Started has arrived by then.
     */
    public void changeChannel(Channel channel) {
        ((FloatingPlayerLayout)epgContent).maximize();

        epgContent.postDelayed(() -> {
            selectChannel(channel, true);
            startStream(channel);
        }, 300);
    }

    /**
     * Finds the id among the loaded channels; an unknown id still maximizes the player but starts
     * nothing.
     */
    public void changeChannel(int channelId) {
        ((FloatingPlayerLayout)epgContent).maximize();
        for (Channel channel : channels) {
            if (channel.id == channelId) {
                epgContent.postDelayed(() -> {
                    selectChannel(channel, true);
                    startStream(channel);
                }, 300);

                break;
            }
        }
    }

    @OnClick(R.id.minimize)
    public void minimize(){
        if(futureShow != null) {
            getActivity().onBackPressed();
        } else {
            ((FloatingPlayerLayout)epgContent).minimize();
        }
    }

    /**
     * Acts when the channel differs from the one last selected, or when nothing plays and channels
     * are loaded. It passes on the list's own instance with the same id. Example: with
     * playingChannelId 5 and isChannelPlaying true, channel 5 does nothing; with isChannelPlaying
     * false, channel 5 is started again.
     */
    public void startStream(Channel channel) {
        if (playingChannelId != channel.id || (!isChannelPlaying && channels != null)) {
            for (Channel item : channels) {
                if (item.id.equals(channel.id)) {
                    selectChannel(item, true);
                    return;
                }
            }
        }
    }

    @Override
    protected void setChannels() {
        mPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mPager);
        root.setBackgroundColor(Color.TRANSPARENT);
        boolean startImmediately = false;
        // Only a carousel channel outside future-show mode autostarts; a future show is never
        // played from here.
        if (fromCarousel != null && futureShow == null) {
            startImmediately = true;
        }
        if (fromCarousel != null) {
            BaseApplication.Picasso.load(fromCarousel.previewImage).resize(playerWidth, playerHeight).noFade().into(previewImage);
            selectedChannel = fromCarousel;
        } else if (futureShow != null) {
            // Resolves the show's channel from the loaded list; if no id matches,
            // futureShow.channel keeps its previous value.
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).id.equals(futureShow.channelId)) {
                    futureShow.channel = channels.get(i);
                    break;
                }
            }
            selectedChannel = futureShow.channel;
            // Without a show image, the channel logo is drawn centred in the preview instead.
            if (TextUtils.isEmpty(futureShow.imageUrl)) {
                playerContainer.setVisibility(View.VISIBLE);
                previewImage.setScaleType(ImageView.ScaleType.CENTER);
                BaseApplication.Picasso.load(futureShow.channel.channelLogo).into(logoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // Scales the logo so its longer side is half the player's matching side,
                        // keeping the aspect ratio. Example: with a 1080x608 player, a 400x200
                        // logo has ratio 2.0 and becomes 540x270, while a 200x400 logo becomes
                        // 152x304.
                        Bitmap resizedBitmap;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        float bitmapRatio = (float) width / (float) height;
                        int newWidth;
                        int newHeight;
                        if (width >= height) {
                            newWidth = playerWidth/2;
                            newHeight = (int) (newWidth / bitmapRatio);
                        } else {
                            newHeight = playerHeight/2;
                            newWidth = (int) (newHeight * bitmapRatio);
                        }
                        resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                        previewImage.setImageBitmap(resizedBitmap);
                    }

                    // On failure the preview image stays as it was.
                    @Override
                    public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    }
                });
            } else {
                playerContainer.setVisibility(View.VISIBLE);
                BaseApplication.Picasso.load(futureShow.imageUrl).into(previewImage);
            }
        } else {
            // With neither a carousel channel nor a future show, the first channel is selected;
            // this needs a non-empty list.
            selectedChannel = channels.get(0);
            BaseApplication.Picasso.load(selectedChannel.previewImage).resize(playerWidth, playerHeight).centerCrop().noFade().into(previewImage);
        }

        List<ShowRenderable> shows = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.id.equals(selectedChannel.id)) {
                // Pages not yet created get their data through the adapter, and live pages are
                // updated directly; page 0 is the info page.
                if (mAdapter.getActiveItem(0) == null) {
                    mAdapter.setFutureShow(futureShow);
                    mAdapter.setSelectedChannel(channel);
                } else {
                    ((JetzImTvInfoPhoneFragment) mAdapter.getActiveItem(0)).setChannel(channel);
                    ((JetzImTvInfoPhoneFragment) mAdapter.getActiveItem(0)).setFutureShow(futureShow);
                }
            }
            if (isAdded()) {
                shows.add(new ShowRenderable(channel, this));
            }
        }

        // Page 1 is the channel list and gets the full list the same way.
        if (mAdapter.getActiveItem(1) == null) {
            mAdapter.setChannels(channels);
        } else {
            ((JetzImTvChannelListPhoneFragment) mAdapter.getActiveItem(1)).setChannels(channels);
        }

        if (startImmediately) {
            startStream(selectedChannel);
        }

        // A reminder with isShow 1 starts its channel once. It is then cleared here, from the
        // intent and from the arguments, so a recreated fragment does not start it again.
        if (reminderEvent != null && reminderEvent.isShow == 1) {
            OUTER:
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).id.equals(reminderEvent.channelId)) {
                    startStream(channels.get(i));
                    reminderEvent = null;
                    if (getActivity().getIntent().getExtras() != null) {
                        getActivity().getIntent().removeExtra(ReminderEvent.class.getName());
                    }
                    if (getArguments() != null) {
                        getArguments().remove(ReminderEvent.class.getName());
                    }
                    break OUTER;
                }
            }
        }
    }

    /**
     * In future-show mode the fragment removes itself and asks the app to play the channel, using
     * the carousel event when "demiert" is set. Otherwise it records the selection and shows the
     * preview and play button. With change true it also stops the running stream and posts a play
     * command carrying all channels and the player rectangle. Change is false when the player has
     * already reported the channel as started.
     */
    public void selectChannel(Channel channel, boolean change) {
        if (futureShow != null) {
            // commitAllowingStateLoss lets the removal proceed even after the activity has saved
            // its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (getArguments().getBoolean("demiert", false)) {
                BaseApplication.EventBus.post(new PlayChannelCarusel(channel, null, true));
            } else {
                BaseApplication.EventBus.post(new PlayEpgChannel(channel));
            }
        } else {
            Rect rect = new Rect();
            Point size = DimensionUtils.getPhonePlayerSize(getActivity());
            rect.set(0, 0, size.x, size.y);
            selectedChannel = channel;
            playingChannelId = channel.id;
            playImage.setVisibility(View.VISIBLE);
            BaseApplication.Picasso.load(channel.previewImage).resize(playerWidth, playerHeight).noFade().centerCrop().into(previewImage);
            if (change) {
                // Unlocks the player and stops the current stream before the new play command is
                // posted.
                BaseApplication.setMobileTvPlayerLocked(false);
                BaseApplication.EventBus.post(new StopRequestEvent());
                BaseApplication.EventBus.post(new PlayChannelCommand(channel, new Channels(channels), rect));
            }
            // The info page may not exist yet; setChannels passes the channel to it on creation
            // instead.
            JetzImTvInfoPhoneFragment fragment = (JetzImTvInfoPhoneFragment) mAdapter.getActiveItem(0);
            if (fragment != null) {
                fragment.onChannelChanged(channel);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The subscription spans onAttach to onDetach, which is longer than the view's lifetime.
        BaseApplication.EventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.EventBus.unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sizes the player container to the phone player size and stores that size for the image
        // resizes in setChannels and selectChannel.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        Point size = DimensionUtils.getPhonePlayerSize(getActivity());
        params.width = size.x;
        params.height = size.y;
        playerWidth = size.x;
        playerHeight = size.y;
        playerContainer.setLayoutParams(params);
        if (fromCarousel != null) {
            BaseApplication.Picasso.load(fromCarousel.previewImage).resize(playerWidth, playerHeight).centerCrop().into(previewImage);
        }
        // A future show's image is fitted inside the player without cropping.
        if (futureShow != null && !TextUtils.isEmpty(futureShow.imageUrl)) {
            BaseApplication.Picasso.load(futureShow.imageUrl).resize(playerWidth, playerHeight).centerInside().into(previewImage);
        }
    }

    /**
     * Undoes onCreateView's changes to the shared action bar. A future show restores the
     * navigation icon and the action bar; otherwise the drawer is unlocked and the minimized flag
     * is reset. It then disposes the channel subscription and restores prevTitle.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (futureShow != null) {
            ((MainActivity) getActivity()).getActionBarManager().setNavigationIcon(false);
            actionBar.setVisibility(View.VISIBLE);
        } else {
            BaseApplication.PlayerMinimized = false;
            ((MainActivity) getActivity()).getActionBarManager().setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (channelsSubscription != null) {
            channelsSubscription.dispose();
        }
        if (prevTitle != null) {
            ((MainActivity) getActivity()).getActionBarManager().getActionbarTitle().setText(prevTitle);
        }
    }

    @Subscribe
    public void onPlayerCommand(PlayerCommand command) {
        // Fullscreen fills the parent and hides the action bar and status bar placeholder. Leaving
        // it sizes the container to screen width with a height of 0.5625 times that, a 16:9 ratio:
        // a 1080 px wide screen gives 607 px.
        if (command instanceof PlayerCommand.FullScreen) {
            if (((PlayerCommand.FullScreen) command).fullScreen) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerContainer.setLayoutParams(layoutParams);
                actionBar.setVisibility(View.GONE);
                statusBarPlaceholder.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
                layoutParams.width = DimensionUtils.getScreenWidth(getActivity());
                layoutParams.height = (int) (layoutParams.width * 0.5625F);
                playerContainer.setLayoutParams(layoutParams);
                actionBar.setVisibility(View.VISIBLE);
                statusBarPlaceholder.setVisibility(View.VISIBLE);
            }
        }
        if(command instanceof PlayerCommand.Minimize){
            ((FloatingPlayerLayout)epgContent).minimize();
        }
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        // Started gives the floating layout the player's VideoView and reselects the matching
        // channel without sending a new play command.
        if (event instanceof PlayerEvent.Started) {
            ((FloatingPlayerLayout)epgContent).setVideoView((VideoView)epgContent.findViewById(R.id.vv_player));
            isChannelPlaying = true;
            PlayerEvent.Started playerEvent = (PlayerEvent.Started) event;
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).id.equals(playerEvent.objectId)) {
                    selectChannel(channels.get(i), false);
                    break;
                }
            }
        } else if (event instanceof PlayerEvent.Stopped) {
            isChannelPlaying = false;
            // epgContent is still null if Stopped arrives before onCreateView, since the bus is
            // registered from onAttach.
            if(epgContent != null) {
                ((FloatingPlayerLayout)epgContent).setVideoView(null);
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.epg_retry) {
            loadChannels();
        } else if (view.getId() == R.id.btn_epg_play) {
            // A minimized player is maximized first, and the stream starts 400 ms later.
            if(BaseApplication.PlayerMinimized){
                ((FloatingPlayerLayout)epgContent).maximize();
                epgContent.postDelayed(() -> startStream(selectedChannel), 400);
            } else {
                startStream(selectedChannel);
            }

        }
    }

    @Override
    public void handleUpdate() {
        // Reloads the preview without Picasso's memory cache, so a changed image at the same URL
        // appears; not done in future-show mode, where the preview shows the show image or logo.
        if (selectedChannel != null && futureShow == null) {
            BaseApplication.Picasso.load(selectedChannel.previewImage)
                    .resize(playerWidth, playerHeight).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .centerCrop().noFade().noPlaceholder().into(previewImage);
        }
        if (mAdapter.getActiveItem(1) != null) {
            ((JetzImTvChannelListPhoneFragment) mAdapter.getActiveItem(1)).refresh();
        }
    }

    @Override
    public void onFloatingPlayerDestroyed() {
        // Needs the fragment to be attached; getActivity is null otherwise.
        MainActivity activity = (MainActivity) getActivity();
        activity.closeFloatingPlayer();
    }

    @Override
    public void onFloatingPlayerMinimized() {
        // The drawer may open while the player is minimized, and the minimize button fades out
        // over 150 ms.
        BaseApplication.PlayerMinimized = true;
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null){
            ActionBarManager actionBarManager = activity.getActionBarManager();
            if(actionBarManager != null) {
                actionBarManager.setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
        minimize.animate().alpha(0).setDuration(150).start();
    }

    @Override
    public void onFloatingPlayerMaximized() {
        // Locks the drawer closed while the player fills the screen and fades the minimize button
        // back in.
        BaseApplication.PlayerMinimized = false;
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null){
            ActionBarManager actionBarManager = activity.getActionBarManager();
            if(actionBarManager != null) {
                actionBarManager.setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        minimize.animate().alpha(1).setDuration(150).start();
    }

    @Override
    public void onDragPercentChanged(float dragPercent) {
        // The placeholder fades as the player is dragged: a dragPercent of 0.25 gives alpha 0.75.
        statusBarPlaceholder.setAlpha(1-dragPercent);
    }
}
