/*
 * Shows the home list of channels, either all of them or only favourites, and on phones with
 * autoplay turned on it plays a live preview over the topmost fully visible channel. Channels come
 * from storage on a background thread, or from ChannelsUpdated bus events, and pass through
 * updateList, which filters them, sorts them and hands them to the adapter. Preview playback is
 * driven only by onScrolled, so other paths start it by nudging the list 5 pixels through
 * startStreamsByScroll. Each preview is a FrameLayout whose view id is the channel id, placed in
 * mVideoContainer and holding a PlayerFragment tagged "PREVIEW" plus the id, and previewChannels
 * lists those channels. A channel's canStop is false while its player starts, true after
 * PlayerEvent.Inited, and null when a stop was asked for during start-up, in which case the Inited
 * handler removes the player.
 */
package de.ixvoza.mobiletv.fragment.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.Ordering;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.EditFavoritesActivity;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.HomeChannelListAdapter;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.ChannelsStorage;
import de.ixvoza.mobiletv.event.ChannelsUpdated;
import de.ixvoza.mobiletv.event.EditFavoritesEvent;
import de.ixvoza.mobiletv.event.FavoritesChangedEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.fragment.PlayerFragment;
import de.ixvoza.mobiletv.managers.FavoriteManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.util.DimensionUtils;

import io.hipteam.statelayoutlib.StateLayout;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class HomeChannelListFragment extends Fragment {
    /**
     * Argument key read in onCreateView; when it is absent, the fragment shows the full list.
     */
    private static final String FAVOURITE_EXTRA = "FAVOURITE_EXTRA";

    @BindView(R.id.state_layout)
    StateLayout stateLayout;
    @BindView(R.id.preview_video_container)
    RelativeLayout mVideoContainer;
    @BindView(R.id.channel_list)
    RecyclerView mChannelList;
    /**
     * Pixel height of each preview player; it stays 0 until init runs.
     */
    private int previewHeight = 0;
    /**
     * Full channel list as last loaded or received; while it is null, updateList does nothing.
     */
    private List<Channel> data;
    /**
     * Channels that have a preview container; updateList swaps in the fresh instance with the same
     * id so that canStop lives on the object the list shows.
     */
    private List<Channel> previewChannels = new ArrayList<>();
    /**
     * Set by setActivated; while false, onScrolled starts and stops nothing.
     */
    private boolean activated = false;
    private HomeChannelListAdapter mHomeChannelListAdapter;
    /**
     * Exactly one of the two managers is set, chosen by isTablet in init, and updatePreviewImage
     * checks which one.
     */
    private LinearLayoutManager layoutManager;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Clears its own pending posts before updatePreviewImage posts it again, which keeps one
     * refresh cycle queued.
     */
    private Runnable mRunnable;
    private Handler mHandler = new Handler();
    private boolean favorite = false;
    private FavoriteManager favoriteManager = FavoriteManager.getInstance();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Keeps the mode in the arguments, which Android restores when it recreates the fragment.
     */
    public static HomeChannelListFragment getInstance(boolean favourite) {
        HomeChannelListFragment fragment = new HomeChannelListFragment();
        Bundle args = new Bundle();
        args.putBoolean(FAVOURITE_EXTRA, favourite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        favorite = (getArguments() != null && getArguments().getBoolean(FAVOURITE_EXTRA, false));
        View view = inflater.inflate(favorite ? R.layout.fragment_home_favorite_list : R.layout.fragment_home_channel_list, container, false);
        init(view);
        return view;
    }

    /**
     * Views must be bound before anything below reads mChannelList or mVideoContainer.
     */
    private void init(View view) {
        ButterKnife.bind(this, view);
        if (DimensionUtils.isTablet()) {
            mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
            mChannelList.setLayoutManager(mGridLayoutManager);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mChannelList.setLayoutManager(layoutManager);
        }


        // Registering before the load means a ChannelsUpdated event that arrives during it still
        // reaches onChannelsUpdated; onDestroyView unregisters.
        BaseApplication.EventBus.register(this);
        loadChannels();

        mRunnable = () -> {
            mHandler.removeCallbacks(mRunnable);
            updatePreviewImage();
        };

        // 16:9 preview over the full screen width
        previewHeight = (int) (DimensionUtils.getScreenWidth(getActivity()) * 0.5625f);

        // The listener reads layoutManager, which is set only in phone mode, so it is added only
        // there and only when the autoplay preference is on.
        if (!DimensionUtils.isTablet() && PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance)
                .getBoolean(Constants.SharedPrefAutoPlay, false)) {
            mChannelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!activated) return;
                    Channel autoPlayChannel = null;
                    // Walks child indices, not adapter positions: with the first visible item at 3
                    // and the last at 6, i runs from 0 to 3 over four children.
                    for (int i = 0; i <= layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition(); i++) {
                        View frameLayout = layoutManager.getChildAt(i).findViewById(R.id.snapshot);
                        Channel channel = (Channel) frameLayout.getTag();
                        // The search ends at the first child that has no preview link or is a Sky
                        // channel, so channels below it are never chosen on this pass.
                        if (TextUtils.isEmpty(channel.previewStreamLink) || channel.isSkyChannel()) {
                            break;
                        }
                        int[] viewLocation = new int[2];
                        frameLayout.getLocationOnScreen(viewLocation);
                        int[] recyclerViewLocation = new int[2];
                        mChannelList.getLocationOnScreen(recyclerViewLocation);
                        // Picks the first snapshot whose top lies strictly below the list's top:
                        // with the list at y=200, a snapshot at 180 gives -20 and is skipped, and
                        // the next at 420 gives 220 and is chosen.
                        if (viewLocation[1] - recyclerViewLocation[1] > 0) {
                            autoPlayChannel = channel;
                            break;
                        }
                    }
                    // When nothing qualifies, every player that has finished starting is stopped.
                    if (autoPlayChannel == null) {
                        removeAllPreviewPlayer();
                        return;
                    }
                    // The second pass moves existing players to follow their snapshots, starts the
                    // chosen channel and stops the others.
                    for (int i = 0; i <= layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition(); i++) {
                        try {
                            View frameLayout = layoutManager.getChildAt(i).findViewById(R.id.snapshot);
                            Channel channel = (Channel) frameLayout.getTag();
                            // Returning here also skips clearUnremovedPlayers for this scroll.
                            if (TextUtils.isEmpty(channel.previewStreamLink) || channel.isSkyChannel()) return;
                            int[] viewLocation = new int[2];
                            frameLayout.getLocationOnScreen(viewLocation);
                            int[] recyclerViewLocation = new int[2];
                            mChannelList.getLocationOnScreen(recyclerViewLocation);
                            // Offset of the snapshot from the list's top, used as the player's top
                            // margin so it covers the snapshot.
                            int originalY = viewLocation[1] - recyclerViewLocation[1];
                            View vPlayer = mVideoContainer.findViewById(channel.id);
                            if (vPlayer != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vPlayer.getLayoutParams();
                                params.setMargins(0, originalY, 0, 0);
                                vPlayer.setLayoutParams(params);
                            }
                            // The chosen channel gets a player only once, and its canStop stays
                            // false until PlayerEvent.Inited marks it true.
                            if (channel.id.equals(autoPlayChannel.id)) {
                                if (vPlayer == null) {
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            previewHeight);
                                    params.setMargins(0, originalY, 0, 0);
                                    vPlayer = new FrameLayout(getContext());
                                    vPlayer.setId(channel.id);
                                    mVideoContainer.addView(vPlayer, params);
                                    channel.canStop = false;
                                    playPreview(vPlayer, channel, frameLayout);
                                    previewChannels.add(channel);
                                }
                            } else {
                                if (vPlayer != null) {
                                    // Players that are still starting (false) or already flagged
                                    // (null) stay for now; onPlayerEvent deals with them.
                                    if (channel.canStop != null && channel.canStop) {
                                        mVideoContainer.removeView(vPlayer);
                                        previewChannels.remove(channel);
                                        Fragment previewFragment = requireFragmentManager().findFragmentByTag("PREVIEW" + channel.id);
                                        if (previewFragment != null) {
                                            requireFragmentManager().beginTransaction().remove(previewFragment).commitAllowingStateLoss();
                                        }
                                    }
                                } else {
                                    // A channel without a player drops any leftover flag.
                                    channel.canStop = null;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Players whose channels scrolled out of the visible range are handled after
                    // the pass.
                    clearUnremovedPlayers();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops previews that have started; players still starting are flagged for removal once
        // they report Inited.
        removeAllPreviewPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The nudge lets onScrolled pick a preview again.
        startStreamsByScroll();
    }

    /**
     * Passes the snapshot's bounds, shifted up by the header height, along with the channel and
     * the preview flag, and tags the fragment so that removePlayer and the others can find it by
     * id.
     */
    private void playPreview(View v, Channel channel, View parentView) {
        Bundle bundle = new Bundle();
        Rect bounds = new Rect();
        parentView.getHitRect(bounds);
        bounds.top -= getResources().getDimensionPixelSize(R.dimen.home_header_height);
        bundle.putParcelable("Bounds", bounds);
        bundle.putSerializable(Channel.class.getName(), channel);
        bundle.putBoolean("isPreviewStream", true);
        try {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(v.getId(), PlayerFragment.instantiate(BaseApplication.Instance, PlayerFragment.class.getName(), bundle), "PREVIEW" + channel.id)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            // A failed transaction is shown as a toast, and the empty container stays in place.
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects the ids of players whose channel is not among the visible adapter items first and
     * removes them afterwards, so no child is removed while the loop still indexes the container.
     */
    private void clearUnremovedPlayers() {
        if (mVideoContainer.getChildCount() > 0) {
            List<Integer> hiddenChannelIds = new ArrayList<>();
            for (int i = 0; i < mVideoContainer.getChildCount(); i++) {
                View vPlayer = mVideoContainer.getChildAt(i);
                boolean isVisible = false;
                for (int pos = layoutManager.findFirstVisibleItemPosition();
                     pos <= layoutManager.findLastVisibleItemPosition();
                     pos++) {
                    if (vPlayer.getId() == mHomeChannelListAdapter.getItem(pos).id) {
                        isVisible = true;
                        break;
                    }
                }
                if (!isVisible) {
                    hiddenChannelIds.add(vPlayer.getId());
                }
            }
            for (int j = 0; j < hiddenChannelIds.size(); j++) {
                Channel channel = getChannelById(hiddenChannelIds.get(j));
                // Same rule as elsewhere: players that have started are removed, and players that
                // are still starting get null so that onPlayerEvent removes them.
                if (channel.canStop != null && channel.canStop) {
                    removePlayer(channel, "clearUnremovedPlayers");
                } else {
                    channel.canStop = null;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing drops any pending load, so its callback never touches views that are gone.
        mCompositeDisposable.clear();
        // The refresh starts again with the next view's channel load.
        mHandler.removeCallbacks(mRunnable);
        // Unregistering comes first, so this fragment gets no bus events once its view is gone.
        BaseApplication.EventBus.unregister(this);
        BaseApplication.EventBus.post(new StopRequestEvent());
        // The channel objects may outlive this view, so their flags are reset and the list is
        // forgotten.
        for (Channel channel : previewChannels) {
            channel.canStop = null;
        }
        previewChannels.clear();
    }

    /**
     * Reads stored channels on the io scheduler and delivers them on the main thread; an error
     * counts as an empty list, so the empty state shows.
     */
    private void loadChannels() {
        Timber.d("loadChannels");
        Disposable disposable = ChannelsStorage.restoreChannels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    Timber.d("Got channels %s", data.size());
                    this.data = data;
                    onChannelsLoaded();
                }, e -> {
                    Timber.d(e, "Got channels error");
                    data = new ArrayList<>();
                    onChannelsLoaded();
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Each load makes a new adapter, then fills it and restarts previews.
     */
    private void onChannelsLoaded() {
        mHomeChannelListAdapter = new HomeChannelListAdapter(favorite);
        mChannelList.setAdapter(mHomeChannelListAdapter);
        updateList();
        startStreamsByScroll();
    }

    /**
     * Keeps Sky sub-channels only while ChannelController has a current show for them, and keeps
     * other channels unless favourites mode excludes them.
     */
    private void updateList() {
        if (data == null) {
            return;
        }
        List<Channel> atvChannels = new ArrayList<>();
        for (Channel channel : data) {
            if (channel.isSkySubChannel()) {
                if (ChannelController.getCurrentShow(channel) != null)
                    atvChannels.add(channel);
            } else if(!favorite || favoriteManager.isFavorite(channel.id)){
                atvChannels.add(channel);
            }
            // Matches by id, because a fresh list holds new Channel objects for the same channels.
            Iterator<Channel> iterator = previewChannels.iterator();
            while (iterator.hasNext()) {
                Channel previewChannel = iterator.next();
                if (previewChannel.id.equals(channel.id)) {
                    channel.canStop = previewChannel.canStop;
                    iterator.remove();
                    // The break right after the add matters: another next() on this iterator after
                    // the list changed would throw ConcurrentModificationException.
                    previewChannels.add(channel);
                    break;
                }
            }
        }
        if(favorite) {
            // Favourites follow their stored index: indices 2 and 0 put the second channel first.
            Collections.sort(atvChannels, (o1, o2) ->
                    Integer.compare(favoriteManager.getIndex(o1), favoriteManager.getIndex(o2)));
        }
        if (mHomeChannelListAdapter != null) {
            mHomeChannelListAdapter.setChannels(atvChannels);
        }
        // An empty list also sets up the action bar for the home tab in the current mode.
        if (atvChannels.size() == 0) {
            stateLayout.showEmpty();
            ((MainActivity) getActivity()).getActionBarManager().setupActionbar(R.id.tv_navigation_home, favorite);
        } else {
            stateLayout.showContent();
            updatePreviewImage();
        }
    }

    /**
     * Asks the adapter to refresh previews in the visible range, redraws, and schedules the next
     * refresh in 15 seconds.
     */
    private void updatePreviewImage() {
        if (mHomeChannelListAdapter != null) {
            if (layoutManager != null) {
                mHomeChannelListAdapter.invalidatePreviews(layoutManager.findFirstVisibleItemPosition(),
                        layoutManager.findLastVisibleItemPosition());
            } else if (mGridLayoutManager != null) {
                mHomeChannelListAdapter.invalidatePreviews(mGridLayoutManager.findFirstVisibleItemPosition(),
                        mGridLayoutManager.findLastVisibleItemPosition());
            }
            mHomeChannelListAdapter.notifyDataSetChanged();
        }
        mHandler.postDelayed(mRunnable, 15000);
    }

    @Subscribe
    public void onChannelsUpdated(ChannelsUpdated event) {
        // Sorts a copy of the event's channels by their order field, stores it in the background
        // and rebuilds the list.
        data = Ordering.from((Comparator<Channel>) (o1, o2) -> o1.order.compareTo(o2.order))
                .sortedCopy(event.channels);
        // The store result is ignored, and clearing the disposables in onDestroyView cancels it.
        mCompositeDisposable.add(ChannelsStorage.storeChannels(data).subscribeOn(Schedulers.io()).subscribe());
        updateList();
    }

    @Subscribe
    public void onPlayerCommand(PlayerCommand event) {
        // A minimized main player lets previews run again, and an enlarged one stops them.
        if (event instanceof PlayerCommand.PlayerSizeChanged) {
            if (((PlayerCommand.PlayerSizeChanged) event).minimized) {
                startStreamsByScroll();
            } else {
                removeAllPreviewPlayer();
            }
        }
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        // If a stop was asked for while this preview started (null), it is removed now and the ±5
        // pixel scroll lets onScrolled choose again; otherwise it becomes stoppable.
        if (event instanceof PlayerEvent.Inited) {
            Iterator<Channel> iterator = previewChannels.iterator();
            while (iterator.hasNext()) {
                Channel channel = iterator.next();
                if (channel.id.equals(((PlayerEvent.Inited) event).channelId)) {
                    if(channel.canStop == null) {
                        removePlayer(channel, "player");
                        mChannelList.smoothScrollBy(0, 5);
                        mChannelList.smoothScrollBy(0, -5);
                    } else {
                        channel.canStop = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns null when no preview was started for the id. The channel may have left the list
     * since, e.g. as a removed favourite.
     */
    private Channel getChannelById(Integer id) {
        for (Channel c : previewChannels) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Removes the player view, its list entry and its fragment; it does nothing when no view with
     * that id is in the container.
     */
    private void removePlayer(Channel channel, String caller) {
        View vPlayer = mVideoContainer.findViewById(channel.id);
        if (vPlayer != null) {
            mVideoContainer.removeView(vPlayer);
            previewChannels.remove(channel);
            Fragment fragment = requireFragmentManager().findFragmentByTag("PREVIEW" + channel.id);
            if (fragment != null) {
                requireFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Favourites edited while the page was hidden are applied when it comes back.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
        if (activated) {
            if (favoriteManager.isChanged()) {
                favoriteManager.setChanged(false);
                updateList();
            }
            startStreamsByScroll();
        } else {
            removeAllPreviewPlayer();
        }
    }

    /**
     * After 200 ms, a 5-pixel scroll fires onScrolled; the null check covers a view released in
     * the meantime.
     */
    private void startStreamsByScroll() {
        mChannelList.postDelayed(() -> {
            if (mChannelList != null)
                mChannelList.smoothScrollBy(0, 5);
        }, 200);
    }

    /**
     * Removes through the iterator so the list can shrink during the loop; channels without a
     * player view stay listed.
     */
    private void removeAllPreviewPlayer() {
        Iterator<Channel> iterator = previewChannels.iterator();
        while (iterator.hasNext()) {
            Channel channel = iterator.next();
            View vPlayer = mVideoContainer.findViewById(channel.id);
            if (vPlayer != null) {
                if (channel.canStop != null && channel.canStop) {
                    mVideoContainer.removeView(vPlayer);
                    iterator.remove();
                    Fragment fragment = requireFragmentManager().findFragmentByTag("PREVIEW" + channel.id);
                    if (fragment != null) {
                        requireFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                } else {
                    channel.canStop = null;
                }
            }
        }
    }

    @Subscribe
    public void onUserClickOnEdit(EditFavoritesEvent event) {
        // Only the favourites fragment reacts, and only while the global flag is unset, which
        // stops a second edit screen from opening.
        if (favorite && !BaseApplication.EditFav) {
            BaseApplication.EditFav = true;
            getActivity().startActivity(new Intent(getContext(), EditFavoritesActivity.class));
        }
    }

    @Subscribe
    public void onFavListChange(FavoritesChangedEvent event) {
        // Only the favourites list depends on favourite changes.
        if (favorite) updateList();
    }
}
