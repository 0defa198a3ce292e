/*
 * Runs the live TV screen: it loads the current programme data, shows a loading, error or content
 * state, and hosts a channel info child fragment and a channel list child fragment. Choosing a
 * channel updates the header and preview image, and starting a stream posts stop and play commands
 * on the event bus. The player answers with PlayerEvent and PlayerCommand events, which resize the
 * layout and track whether a stream is playing. UpdateHandler refreshes the preview image and both
 * child fragments every 15 seconds once setChannels has given it a channel and a list.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.event.SwitchChannelCommand;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvChannelListPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvInfoPhoneFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.FloatingPlayerLayout;
import de.ixvoza.mobiletv.widget.VideoView;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Phone/tablet user interface for now playing shows.
 */

public class NowTVFragment extends Fragment
        implements View.OnClickListener, FloatingPlayerLayout.FloatingPlayerEvent {

    /**
     * Restricts setUiState to the three constants below; with SOURCE retention it is checked only
     * by lint.
     */
    @IntDef({PROGRESS, ERROR, SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UiState {
    }

    public static final int PROGRESS = 0;
    public static final int ERROR = 1;
    public static final int SUCCESS = 2;

    /**
     * Child fragments are found again by these tags, so the show methods reuse an existing
     * instance rather than adding a second one.
     */
    private static final String CHANNEL_INFO_FRAGMENT_TAG = "channel-info-fragment";
    private static final String CHANNEL_LIST_FRAGMENT_TAG = "channel-list-fragment";

    /**
     * Normal-mode player size, computed once in init from the display width.
     */
    private int playerWidth;
    private int playerHeight;

    private View root;
    private View playerContainer;
    private View minimize;
    private View actionBar;
    private ImageView previewImage;
    private Channel selectedChannel;
    /**
     * Set as soon as a stream is requested; together with isChannelPlaying it lets startStream
     * skip the channel that is already playing.
     */
    private int playingChannelId;
    private boolean isChannelPlaying;
    private List<Channel> channels;
    private View error;
    private View loading;
    private FrameLayout tvList;
    private View details;
    /**
     * Created in onActivityCreated; setChannels and selectChannel use it, and onDestroyView stops
     * its messages.
     */
    private UpdateHandler updateHandler;
    /**
     * Read from the activity intent in onCreate and cleared in setChannels once its channel has
     * been found.
     */
    private ReminderEvent reminderEvent;
    private Disposable channelsSubscription;
    private FloatingPlayerLayout content;
    private View statusBarPlaceholder;

    public NowTVFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = this.getArguments();
        if (extras != null) {
            // The carousel channel is optional; if it is missing, selectedChannel stays null and
            // setChannels falls back to the reminder or to the first channel.
            selectedChannel = (Channel) extras.getSerializable("playchannel.carusel");
        }

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            reminderEvent = bundle.getParcelable(ReminderEvent.class.getName());
            // Removing the extra from the intent means a fragment created again from the same
            // intent does not open the reminder a second time.
            getActivity().getIntent().removeExtra(ReminderEvent.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        root = inflater.inflate(R.layout.fragment_now_tv, container, false);
        init(root);
        content = root.findViewById(R.id.content);
        content.setFloatingPlayerEvent(this);
        loading = root.findViewById(R.id.loading);
        error = root.findViewById(R.id.error);
        // The action bar belongs to the activity, not to this layout; it is hidden in fullscreen
        // and shown again when playback stops.
        actionBar = getActivity().findViewById(R.id.action_bar);

        playerContainer = root.findViewById(R.id.now_tv_player);
        previewImage = root.findViewById(R.id.preview_image);

        root.findViewById(R.id.retry).setOnClickListener(this);
        root.findViewById(R.id.btn_epg_play).setOnClickListener(this);

        // The screen always opens in normal mode, so the stored fullscreen flag is reset each time
        // the view is built.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance)
                .edit()
                .putBoolean(Constants.SharedPrefPlayerFullscreen, false)
                .apply();

        // selectedChannel may still be null here; the info fragment receives the real channel
        // later through selectChannel.
        showChannelInfoFragment(selectedChannel);
        tvList = root.findViewById(R.id.tablet_jetzt_im_tv_list_container);

        details = root.findViewById(R.id.details);
        minimize = root.findViewById(R.id.minimize);

        statusBarPlaceholder = root.findViewById(R.id.status_bar_placeholder);
        // Sizing the placeholder to the status bar height keeps the content below it;
        // onDragPercentChanged fades it while the player is dragged.
        statusBarPlaceholder.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Common.getStatusBarHeight()));

        return root;
    }

    private void init(View root) {
        ButterKnife.bind(this, root);
        // For example, a display 1080 px wide gives a width of 648 and a height of 9 * 648 / 16 =
        // 364 after integer division.
        playerWidth = (int) (Common.getDisplayWidth() * .6f);
        playerHeight = (9 * playerWidth) / 16;
    }

    @OnClick(R.id.minimize)
    public void close() {
        content.minimize();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration lasts from attach to detach, so the @Subscribe methods keep receiving
        // events for longer than the view exists.
        BaseApplication.EventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.EventBus.unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts in normal mode, using the size that init has already computed.
        setPlayerContainerSize(false);

        if (selectedChannel != null) {
            // Shows the carousel channel's preview at once, before the channel list has loaded.
            BaseApplication.Picasso
                    .load(selectedChannel.previewImage)
                    .into(previewImage);

            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadChannels();
        updateHandler = new UpdateHandler(this, previewImage);
        // The first refresh comes after 15 seconds, and each message then schedules the next.
        updateHandler.sendEmptyMessageDelayed(0, 15000L);
        // The drawer is locked closed after a 500 ms delay, and only if the activity has a drawer
        // layout.
        if (((MainActivity) getActivity()).getActionBarManager().getDrawerLayout() != null) {
            ((MainActivity) getActivity()).getActionBarManager().getDrawerLayout()
                    .postDelayed(
                            () -> {
                                // Left by then: the screen shown now decides the drawer.
                                if (isAdded())
                                    ((MainActivity) getActivity()).getActionBarManager()
                                            .setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            },
                            500);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the refresh loop and disposes the subscription, so neither touches views after
        // they are destroyed.
        updateHandler.removeMessages(0);
        if (channelsSubscription != null) {
            channelsSubscription.dispose();
        }

        ((MainActivity) getActivity()).getActionBarManager().setNavigationIcon(false);

        // commitAllowingStateLoss lets the child fragments be removed even when this runs after
        // the activity has saved its state.
        Fragment fragment = getFragmentManager().findFragmentByTag(CHANNEL_INFO_FRAGMENT_TAG);
        if (fragment != null) {
            requireFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

        fragment = getFragmentManager().findFragmentByTag(CHANNEL_LIST_FRAGMENT_TAG);
        if (fragment != null) {
            requireFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    private void loadChannels() {
        setUiState(PROGRESS);
        // Requests the programme data for the current time; the result arrives in onNext or
        // onError.
        channelsSubscription = ChannelController.getEpgData(new DateTime())
                .subscribeWith(new DisposableObserver<List<Channel>>() {
                    @Override
                    public void onNext(List<Channel> channelsList) {
                        setUiState(SUCCESS);
                        channels = channelsList;
                        String missed = "";
                        int errors = 0;
                        // Unplayable channels are counted and logged, but only Sky sub-channels
                        // among them are removed; i-- makes the loop look again at the element
                        // that moved into the freed index.
                        for (int i = 0; i < channels.size(); i++) {
                            if (!BaseChannelFragment.channelCanPlay(channels.get(i))) {
                                // Each miss adds ",[name:showCount]", for example ",[A:0]" for a
                                // channel named A with no shows.
                                missed += ",[" + channels.get(i).name + ":" + channels.get(i).shows.size() + "]";
                                errors++;
                                if (channels.get(i).isSkySubChannel()) {
                                    channels.remove(i);
                                    i--;
                                }
                            }
                        }
                        // With 12 or more misses, the exception is thrown and caught at once, only
                        // so that Timber logs it with a stack trace and the list of misses.
                        if (errors >= 12) {
                            try {
                                throw new Exception("Missed channels - NowTVFragment : " + errors + " - " + missed + " - " + new DateTime().toString());
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }
                        // Runs after the filtering, so the list fragment and the handler only ever
                        // see the filtered list.
                        setChannels();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error view holds the retry button, which calls loadChannels again.
                        setUiState(ERROR);
                    }

                    @Override
                    public void onComplete() {
                        //do nothing
                    }
                });
    }

    /**
     * Exactly one of the three views is visible, and the root's default background shows only
     * while loading or on error.
     */
    private void setUiState(@UiState int uiState) {
        content.setVisibility(uiState == SUCCESS ? View.VISIBLE : View.GONE);
        error.setVisibility(uiState == ERROR ? View.VISIBLE : View.GONE);
        loading.setVisibility(uiState == PROGRESS ? View.VISIBLE : View.GONE);
        root.setBackgroundColor(uiState == SUCCESS
                ? Color.TRANSPARENT
                : getResources().getColor(R.color.default_bg));
    }

    /**
     * Creates the info fragment on first use; after that it only passes on the new channel.
     */
    private void showChannelInfoFragment(Channel channel) {
        JetzImTvInfoPhoneFragment fragment =
                (JetzImTvInfoPhoneFragment) getFragmentManager().findFragmentByTag(CHANNEL_INFO_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = (JetzImTvInfoPhoneFragment) JetzImTvInfoPhoneFragment.instantiate(getContext(),
                    JetzImTvInfoPhoneFragment.class.getName());
            fragment.setChannel(channel);
            requireFragmentManager()
                    .beginTransaction()
                    .replace(R.id.channel_info_container, fragment, CHANNEL_INFO_FRAGMENT_TAG)
                    .commit();
        } else {
            fragment.onChannelChanged(channel);
        }
    }

    /**
     * The setters below run on both new and existing fragments; commit is asynchronous, so a new
     * fragment gets its channels before it is attached.
     */
    protected void showChannelListFragment(List<Channel> channels) {
        JetzImTvChannelListPhoneFragment fragment =
                (JetzImTvChannelListPhoneFragment) getFragmentManager().findFragmentByTag(CHANNEL_LIST_FRAGMENT_TAG);

        if (fragment == null) {
            fragment = (JetzImTvChannelListPhoneFragment) JetzImTvChannelListPhoneFragment.instantiate(getContext(),
                    JetzImTvChannelListPhoneFragment.class.getName());
            requireFragmentManager()
                    .beginTransaction()
                    .replace(R.id.tablet_jetzt_im_tv_list_container, fragment, CHANNEL_LIST_FRAGMENT_TAG)
                    .commit();
        }

        fragment.setChannels(channels);
        fragment.setParentFragment(this);
    }

    /**
     * requireFragmentManager throws if this fragment is no longer attached; UpdateHandler calls
     * this method on every tick.
     */
    protected void refreshChannelList() {
        JetzImTvChannelListPhoneFragment fragment =
                (JetzImTvChannelListPhoneFragment) requireFragmentManager().findFragmentByTag(CHANNEL_LIST_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    protected void refreshHeader() {
        JetzImTvInfoPhoneFragment fragment =
                (JetzImTvInfoPhoneFragment) requireFragmentManager().findFragmentByTag(CHANNEL_INFO_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.refreshHeader();
        }
    }

    /**
     * Priority: the carousel channel from the arguments, then the reminder's channel, else the
     * first channel without starting playback. If no channel matches the reminder, or the list is
     * empty, nothing is selected and the reminder is kept.
     */
    private void setChannels() {
        // Handing the channel and the list to the handler lets its periodic refresh begin.
        updateHandler.setSelectedChannel(selectedChannel);
        updateHandler.setChannels(channels);
        showChannelListFragment(channels);

        if (selectedChannel != null) {
            selectChannel(selectedChannel, true);
            startStream(selectedChannel);
        } else if (reminderEvent != null) {
            for (Channel channel : channels) {
                if (channel.id.equals(reminderEvent.channelId)) {
                    selectChannel(channel, true);
                    startStream(channel);
                    // Clearing the reminder stops a later reload from acting on it again; if no
                    // channel matches, it is kept.
                    reminderEvent = null;
                    return;
                }
            }
        } else if (!channels.isEmpty()) {
            selectChannel(channels.get(0), true);
        }
    }

    /**
     * Maximizes the floating player first, then selects the channel and starts it after 300 ms.
     */
    public void changeChannel(Channel channel) {
        content.maximize();
        content.postDelayed(() -> {
            selectChannel(channel, true);
            startStream(channel);
        }, 300);
    }

    public void changeChannel(int channelId) {
        content.maximize();
        for (final Channel channel : channels) {
            // If no channel has this id, the player is maximized but nothing is selected or
            // played.
            if (channel.id == channelId) {
                content.postDelayed(() -> {
                    selectChannel(channel, true);
                    startStream(channel);
                }, 300);
                break;
            }
        }
    }

    /**
     * A switch command only selects the channel; it does not start playback.
     */
    @Subscribe
    public void onSwitchChannelCommand(SwitchChannelCommand switchChannelCommand) {
        selectChannel(switchChannelCommand.channel, true);
    }

    /**
     * selectedChannel is set before the check, so a channel with no current show can still be
     * played, while the header and preview keep showing the previous channel.
     */
    public void selectChannel(Channel channel, boolean animate) {
        selectedChannel = channel;
        if (ChannelController.getCurrentShow(channel) == null) {
            return;
        }

        showChannelInfoFragment(selectedChannel);
        updateHandler.setSelectedChannel(selectedChannel);

        // Using the current drawable as the placeholder keeps the old preview on screen while the
        // new one loads.
        BaseApplication.Picasso
                .load(selectedChannel.previewImage)
                .placeholder(previewImage.getDrawable())
                .into(previewImage);

        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void startStream(Channel channel) {
        // Skips a channel already playing. Also does nothing without a selected channel, before
        // channels load or when the channel is not in the list. playingChannelId is set at once,
        // but isChannelPlaying only becomes true on PlayerEvent.Started.
        if (channel == null || (playingChannelId == channel.id && isChannelPlaying)) {
            return;
        }

        if (channels == null) {
            return;
        }

        // Playback starts only for a channel that is in the loaded list; other channels are
        // ignored without an error.
        for (Channel channelTmp : channels) {
            if (channelTmp.id.equals(channel.id)) {
                playingChannelId = channel.id;
                // The rectangle has the normal-mode player size at the origin and is passed to the
                // player with the play command.
                Rect rect = new Rect(0, 0, playerWidth, playerHeight);
                BaseApplication.setMobileTvPlayerLocked(false);
                // The stop request is posted before the play command, so any running stream is
                // told to stop first.
                BaseApplication.EventBus.post(new StopRequestEvent());
                // This posts selectedChannel, not the argument; each caller in this class selects
                // the channel before it calls, so the two match.
                BaseApplication.EventBus.post(
                        new PlayChannelCommand(selectedChannel, new Channels(channels), rect));
                break;
            }
        }
    }

    /**
     * Sets the layout sizes of the player container, channel list and details
     * for fullscreen or normal mode.
     */
    private void setPlayerContainerSize(boolean fullScreen) {
        // playerContainer is null until onCreateView has run.
        if (playerContainer == null) {
            return;
        }

        // In fullscreen the player fills the parent, and the list and details shrink to zero size.
        if (fullScreen) {
            playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            tvList.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            details.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        } else {
            playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(playerWidth, playerHeight));
            // With a display 1080 px wide and a player 648 px wide, the list gets the remaining
            // 432 px, and the details fill the screen height below the player.
            tvList.setLayoutParams(new RelativeLayout.LayoutParams(Common.getDisplayWidth() - playerWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
            details.setLayoutParams(new RelativeLayout.LayoutParams(playerWidth, DimensionUtils.getScreenHeight(getActivity()) - playerHeight));
        }
    }

    @Subscribe
    public void onPlayerCommand(PlayerCommand playerCommand) {
        // The flag decides whether the action bar, status bar placeholder, details and list are
        // all hidden or all shown again.
        if (playerCommand instanceof PlayerCommand.FullScreen) {
            boolean fullscreen = ((PlayerCommand.FullScreen) playerCommand).fullScreen;
            if (fullscreen) {
                setPlayerContainerSize(true);
                actionBar.setVisibility(View.GONE);
                statusBarPlaceholder.setVisibility(View.GONE);
                details.setVisibility(View.GONE);
                tvList.setVisibility(View.GONE);
            } else {
                setPlayerContainerSize(false);
                actionBar.setVisibility(View.VISIBLE);
                statusBarPlaceholder.setVisibility(View.VISIBLE);
                details.setVisibility(View.VISIBLE);
                tvList.setVisibility(View.VISIBLE);
            }
        }

        if (playerCommand instanceof PlayerCommand.Minimize) {
            content.minimize();
        }
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent playerEvent) {
        // Only Started sets isChannelPlaying, which startStream uses to skip a repeat request; the
        // player view is handed to the floating layout so it can move it.
        if (playerEvent instanceof PlayerEvent.Started) {
            isChannelPlaying = true;

            if (content != null) {
                VideoView vvPlayer = content.findViewById(R.id.vv_player);
                content.setVideoView(vvPlayer);
            }

        } else if (playerEvent instanceof PlayerEvent.Stopped) {
            if (content != null) {
                content.setVideoView(null);
            }
            isChannelPlaying = false;
            if (actionBar != null) {
                actionBar.setVisibility(View.VISIBLE);
            }
            setPlayerContainerSize(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_epg_play:
                // When the player is minimized, it is maximized first and the stream starts after
                // 400 ms.
                if (BaseApplication.PlayerMinimized) {
                    content.maximize();
                    content.postDelayed(() -> startStream(selectedChannel), 400);
                } else {
                    startStream(selectedChannel);
                }
                break;
            case R.id.retry:
                loadChannels();
                break;
        }
    }

    @Override
    public void onFloatingPlayerDestroyed() {
        ((MainActivity) getActivity()).closeFloatingPlayer();
    }

    @Override
    public void onFloatingPlayerMinimized() {
        // Shared flag that onClick reads to decide whether the player must be maximized before it
        // plays.
        BaseApplication.PlayerMinimized = true;
        if (((MainActivity) getActivity()).getActionBarManager() != null) {
            ((MainActivity) getActivity()).getActionBarManager()
                    .setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // The minimize button fades out while the player is minimized and fades back in on
        // maximize.
        minimize.animate().alpha(0f).setDuration(150).start();
    }

    @Override
    public void onFloatingPlayerMaximized() {
        BaseApplication.PlayerMinimized = false;
        if (((MainActivity) getActivity()).getActionBarManager() != null) {
            ((MainActivity) getActivity()).getActionBarManager()
                    .setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        minimize.animate().alpha(1f).setDuration(150).start();
    }

    @Override
    public void onDragPercentChanged(float percent) {
        // The placeholder fades as the player is dragged: a percent of 0.25 gives an alpha of
        // 0.75, and 1 makes it fully transparent.
        statusBarPlaceholder.setAlpha(1f - percent);
    }

    /**
     * Each message shows the preview again and refreshes both child fragments, then sends the next
     * message 15 seconds later; it holds a strong reference to the fragment until its messages are
     * removed.
     */
    private static class UpdateHandler extends Handler {
        private final NowTVFragment nowTVFragment;
        private final ImageView previewImage;
        private Channel selectedChannel;
        private List<Channel> channels;

        UpdateHandler(NowTVFragment nowTvFragment, ImageView previewImage) {
            // The no-argument Handler uses the looper of the thread that creates it, here the main
            // thread, from onActivityCreated.
            super();
            this.nowTVFragment = nowTvFragment;
            this.previewImage = previewImage;
        }

        void setSelectedChannel(Channel selectedChannel) {
            this.selectedChannel = selectedChannel;
        }

        public void setChannels(List<Channel> channels) {
            this.channels = channels;
        }

        @Override
        public void handleMessage(Message msg) {
            // Until setChannels has run, a tick only schedules the next one.
            if (selectedChannel != null && channels != null) {
                BaseApplication.Picasso
                        .load(selectedChannel.previewImage)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(previewImage.getDrawable())
                        .into(previewImage);

                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                nowTVFragment.refreshChannelList();
                nowTVFragment.refreshHeader();
            }

            // Removing the pending messages first keeps a single refresh scheduled, even if
            // another message was sent as well.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 15000L);
        }
    }
}
