/*
 * Main screen that hosts the content, the navigation drawer and the player fragments, reacting to
 * Otto bus events. Play events place a PlayerFragment, with the bounds, channel and channel list
 * passed as arguments, into the player container the current layout offers. Stop events remove it
 * from whichever fragment manager holds it. While the activity is resumed, a repeating runnable
 * reloads EPG data, posts ChannelsUpdated and acts once on a reminder carried in the launch
 * intent. Back presses close players first, then step out of overlays, and finish only on a second
 * press within the interval on the home screen.
 */
package de.ixvoza.mobiletv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Iterables;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.broadcast.ScreenStatusReceiver;
import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.controller.SessionManager;
import de.ixvoza.mobiletv.event.ChannelsUpdated;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.StopRequestEvent;
import de.ixvoza.mobiletv.fragment.AnimateOutFragment;
import de.ixvoza.mobiletv.fragment.NavigationDrawerFragment;
import de.ixvoza.mobiletv.fragment.PlayerControlsFragment;
import de.ixvoza.mobiletv.fragment.PlayerFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.home.HomeFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.RESTConnector;

import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

public final class MainActivity extends BaseActivity implements MainActivityContract {

	protected ActionBarManager actionBarManager;
	/**
	 * Also used as the delay before the first cache refresh in onResume.
	 */
	private static final int TIME_INTERVAL = 2000; // number of millisecond between two back presses
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * never finishes.
	 */
	private long mBackPressed;

	/**
	 * Parent fragment whose fragment manager received the player in onPlayRequestEvent;
	 * onStopRequestEvent searches it first.
	 */
	private Fragment internalFragment;
	private DrawerLayout drawerLayout;
	private SharedPreferences preferences;
	/**
	 * Latest EPG channel list from runCacheUpdate; it stays null until a load succeeds, and only
	 * then is it passed to the player.
	 */
	private List<Channel> channels;
	private ScreenStatusReceiver screenStatusReceiver;

	private Runnable runCacheUpdate = new Runnable() {
		@Override
		public void run() {

			if (preferences == null) {
				preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance);
			}

			// The result arrives asynchronously in the lambda, and load errors only get logged, so
			// channels keeps its previous value.
			ChannelController.getEpgData(new DateTime()).subscribe(d -> {

				channels = d;

				BaseApplication.EventBus.post(new ChannelsUpdated(channels));

				ReminderEvent eventData;

				// The reminder gets autoStart set and is written back into the intent, so later
				// refreshes see it as started and navigate to it only once. The navigation target
				// depends on isShow.
				if (getIntent().hasExtra(ReminderEvent.class.getName()) && getIntent().getParcelableExtra(ReminderEvent.class.getName()) != null) {

					if (channels != null) {
						eventData = MainActivity.this.getIntent().getParcelableExtra(ReminderEvent.class.getName());

						// A reminder already marked with autoStart 1 is skipped, so navigation
						// happens once per intent even though this runs on every refresh.
						if (eventData.autoStart != 1) {
							eventData.autoStart = 1;

							MainActivity.this.getIntent().putExtra(ReminderEvent.class.getName(), eventData);

							if (eventData.isShow == 1) {
								BaseApplication.EventBus.post(new NavigateCommand(3, 0));
							} else {
								BaseApplication.EventBus.post(new NavigateCommand(6, 0));
							}
						}
					}

				}

				BulkContentController.setChannels();

			}, Timber::e);
			// Rescheduling happens as soon as the load is started, not after it completes.
			// Removing first keeps a single pending copy when onResume also posts it.
			BaseApplication.Handler.removeCallbacks(runCacheUpdate);
			BaseApplication.Handler.postDelayed(runCacheUpdate, Constants.CacheUpdateInterval);
		}
	};

	/**
	 * Replaces the whole task with a fresh MainActivity; the event is stored under the
	 * ReminderEvent class name, which is the key runCacheUpdate reads.
	 */
	public static void start(Context caller, Parcelable event) {
		Intent intent = new Intent(caller, MainActivity.class);

		intent.putExtra(ReminderEvent.class.getName(), event);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		caller.startActivity(intent);
	}

	@Subscribe
	public void onPlayRequestEvent(PlayRequestEvent event) {
		// On tablets an existing player is closed first. If none was closed (no player, or it is
		// minimized), the fullscreen preference is cleared unless the controls report fullscreen.
		if (DimensionUtils.isTablet()) {
			if (!closePlayer(false)) {
				resetPlayerFullscreen();
			}
		}

		Bundle arguments = new Bundle();
		// A missing bounds falls back to getPlayerBounds, which is an empty Rect on tablets.
		arguments.putParcelable("Bounds", event.bounds != null ? event.bounds : getPlayerBounds());
		arguments.putBoolean("playchannel.fullscreen", event.fullScreen);

		// Without a channel in the event, the one passed in the launch intent is played.
		if (event.channel == null) {
			arguments.putSerializable(Channel.class.getName(), getIntent().getSerializableExtra(Channel.class.getName()));
		} else {
			arguments.putSerializable(Channel.class.getName(), event.channel);
		}

		if (channels != null) {
			arguments.putSerializable(Channels.class.getName(), new Channels(channels));
		}

		// The player goes into ph_player of the fragment manager that holds the parent fragment,
		// so internalFragment is remembered for a later stop.
		if (event.parentFragment != null) {
			Fragment player = Fragment.instantiate(this, PlayerFragment.class.getName(), arguments);

			event.parentFragment.requireFragmentManager()
					.beginTransaction()
					.replace(R.id.ph_player, player, Tags.Player)
					.commitAllowingStateLoss();
			internalFragment = event.parentFragment;
		} else {
			// The stop event is posted before the replacement so that any player already shown
			// gets its controls dropped and is removed.
			BaseApplication.setMobileTvPlayerLocked(false);

			BaseApplication.EventBus.post(new StopRequestEvent());

			int containerId = R.id.ph_player;
			// epg_player is used when the current layout has one; otherwise ph_player is used.
			if (findViewById(R.id.epg_player) != null) {
				containerId = R.id.epg_player;
			}

			Fragment player = Fragment.instantiate(this, PlayerFragment.class.getName(), arguments);

			getSupportFragmentManager()
					.beginTransaction()
					.replace(containerId, player, Tags.Player)
					.commitAllowingStateLoss();

		}
	}

	@Subscribe
	public void onPlayChannelCommand(PlayChannelCommand event) {

		Bundle arguments = new Bundle();

		// A command with no Channels object is ignored entirely.
		if (event.channels != null) {
			List<Channel> channels = event.channels.items;

			if (null != channels && !channels.isEmpty()) {
				// This mutates the event's own list, dropping channels that cannot play; the list
				// may end up empty and is still passed on.
				Iterables.removeIf(channels, c -> !c.canPlay);

				arguments.putSerializable(Channels.class.getName(), event.channels);
				arguments.putParcelable("Bounds", event.bounds != null ? event.bounds : getPlayerBounds());
				arguments.putSerializable(Channel.class.getName(), event.channel);
				arguments.putBoolean("isPreviewStream", false);

				// The container is chosen in order: epg_player, then now_tv_player, then
				// ph_player.
				int containerId = R.id.ph_player;
				if (findViewById(R.id.epg_player) != null) {
					containerId = R.id.epg_player;
				} else if (findViewById(R.id.now_tv_player) != null) {
					containerId = R.id.now_tv_player;
				}

				Fragment player = Fragment.instantiate(BaseApplication.Instance, PlayerFragment.class.getName(), arguments);

				getSupportFragmentManager()
						.beginTransaction()
						.replace(containerId, player, Tags.Player)
						.commitAllowingStateLoss();

			} else {
				// With an empty or null list, fresh EPG data is loaded and the player is added
				// only when it arrives; on error nothing is shown.
				ChannelController.getEpgData(new DateTime()).subscribe(d -> {
					arguments.putSerializable(Channels.class.getName(), new Channels(d));
					arguments.putParcelable("Bounds", event.bounds != null ? event.bounds : getPlayerBounds());
					arguments.putSerializable(Channel.class.getName(), event.channel);
					arguments.putBoolean("isPreviewStream", false);

					int containerId = R.id.ph_player;
					if (findViewById(R.id.epg_player) != null) {
						containerId = R.id.epg_player;
					} else if (findViewById(R.id.now_tv_player) != null) {
						containerId = R.id.now_tv_player;
					}

					Fragment player = Fragment.instantiate(BaseApplication.Instance, PlayerFragment.class.getName(), arguments);

					getSupportFragmentManager()
							.beginTransaction()
							.replace(containerId, player, Tags.Player)
							.commitAllowingStateLoss();
				}, Timber::e);
			}
		}
	}

	@Subscribe
	public void onStopRequestEvent(StopRequestEvent event) {

		// The player is searched for in three places, in order: the fragment manager of
		// internalFragment, that of an open show-details dialog, and then the activity's own.
		if (internalFragment != null) {
			Fragment player = internalFragment.requireFragmentManager()
					.findFragmentByTag(Tags.Player);

			if (player != null) {
				((PlayerFragment) player).dropControls();

				internalFragment.requireFragmentManager()
						.beginTransaction()
						.remove(player)
						.commitAllowingStateLoss();
				return;
			}

		}

		// While a details dialog is open, the method returns even when the dialog holds no player,
		// leaving any activity-level player in place.
		Fragment details = getSupportFragmentManager().findFragmentByTag(Tags.ShowDetailsDialog);
		if (details != null) {
			Fragment player = details.requireFragmentManager()
					.findFragmentByTag(Tags.Player);

			if (player != null) {
				((PlayerFragment) player).dropControls();

				details.requireFragmentManager()
						.beginTransaction()
						.remove(player)
						.commitAllowingStateLoss();
			}

			return;
		}

		Fragment player = getSupportFragmentManager()
				.findFragmentByTag(Tags.Player);
		// Skips the transaction once the activity is destroyed.
		if (player != null && !isDestroyed()) {
			((PlayerFragment) player).dropControls();

			getSupportFragmentManager()
					.beginTransaction()
					.remove(player)
					.commitAllowingStateLoss();

		}
	}

	public ActionBarManager getActionBarManager() {
		return actionBarManager;
	}

	private void resetPlayerFullscreen() {
		PlayerControlsFragment controlsFragment = (PlayerControlsFragment) getSupportFragmentManager()
				.findFragmentByTag(Tags.PlayerControls);
		// A missing controls fragment counts as not fullscreen, so the stored preference is reset.
		if (controlsFragment == null || !controlsFragment.isFullScreen) {
			savePreferenceFullscreenOff();
		}
	}

	private void savePreferenceFullscreenOff() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance);
		prefs.edit().putBoolean(Constants.SharedPrefPlayerFullscreen, false).apply();
	}

	private boolean isPlayerInFullScreen() {
		PlayerFragment player = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(Tags.Player);
		// Always false on tablets, and on phones only while the app is in the foreground.
		return !DimensionUtils.isTablet() && player != null && player.isFullScreen() && BaseApplication.InForeground;

	}

	/**
	 * Returns whether a player fragment was present, not whether it was removed. On a phone in
	 * foreground fullscreen it only leaves fullscreen and still returns true. A minimized player
	 * is left alone unless forceClose is set.
	 */
	public boolean closePlayer(boolean forceClose) {
		if (BaseApplication.PlayerMinimized && !forceClose) {
			return false;
		}
		Fragment player = getSupportFragmentManager().findFragmentByTag(Tags.Player);

		if (DimensionUtils.isTablet()) {
			// On tablets the stop is done through the bus rather than directly, and the screen-on
			// flag is always cleared.
			BaseApplication.EventBus.post(new StopRequestEvent());

			if (null != player) {
				setRequestedOrientation(DimensionUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			if (player != null) {
				PlayerFragment playerFragment = (PlayerFragment) player;
				if (playerFragment.isFullScreen() && BaseApplication.InForeground) {
					playerFragment.resetFullScreen();
				} else {
					playerFragment.stop();
					getSupportFragmentManager().beginTransaction().remove(player).commitAllowingStateLoss();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}

			}
		}
		return player != null;
	}

	// needed to close floating player
	public boolean closeFloatingPlayer() {
		Fragment floatingPlayer = getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer);
		if (floatingPlayer != null) {
			getSupportFragmentManager().beginTransaction().remove(floatingPlayer).commitAllowingStateLoss();
			// The flag is cleared before closePlayer(false) so that call is not short-circuited by
			// the minimized check.
			BaseApplication.PlayerMinimized = false;
			closePlayer(false);
			return true;
		}
		return false;
	}

	private Rect getPlayerBounds() {
		Rect bounds = new Rect();
		// Phones get a Rect of (0, 0, width, height) from the phone player size; tablets keep all
		// zeros.
		if (!DimensionUtils.isTablet()) {
			Point size = DimensionUtils.getPhonePlayerSize(this);
			bounds.set(0, 0, size.x, size.y);
		}
		return bounds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.d("onCreate");
		if (!DimensionUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		BaseApplication.AppRunning = true;
		setContentView(R.layout.activity_main);
		actionBarManager = new ActionBarManager(this);
		drawerLayout = findViewById(R.id.dl_main);
		drawerLayout.setFocusableInTouchMode(false);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance);
		// A stored install referrer, under the key spelled as here, is sent as a campaign whenever
		// it is non-empty.
		String referrer = sharedPreferences.getString("intall_referrer", "");
		if (referrer != null && !referrer.isEmpty()) {
			RESTConnector rest = new RESTConnector(BaseApplication.Instance);
			rest.sendCampaign(referrer);
		}

		// After one second, ph_live_standings is resized to the side panel width; the view must
		// exist in activity_main by then.
		BaseApplication.Handler.postDelayed(() -> findViewById(R.id.ph_live_standings)
				.getLayoutParams()
				.width = DimensionUtils.getSidePanelWidth(MainActivity.this), 1000);

		// Registered here and unregistered in onDestroy, so the two must stay paired.
		screenStatusReceiver = new ScreenStatusReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenStatusReceiver, filter);

		// Every creation resets the selected home page position to 0.
		PreferencesManager
				.getInstance().setSetting(Constants.SharedPreSelectedHomePagePos, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SessionManager.getInstance().start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SessionManager.getInstance().stop();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Mute is re-applied on resume because onPause always unmutes the music stream.
		if (BaseApplication.isMuted()) {
			BaseApplication.getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
		}

		actionBarManager.registerListeners();
		BaseApplication.InForeground = true;
		// The first EPG refresh comes TIME_INTERVAL ms after resuming; onPause removes the pending
		// callback.
		BaseApplication.Handler.postDelayed(runCacheUpdate, TIME_INTERVAL);

	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.InForeground = false;
		setRequestedOrientation(DimensionUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Leaving the screen drops fullscreen and force-closes the player even when it is
		// minimized.
		BaseApplication.EventBus.post(new PlayerCommand.FullScreen(false));
		savePreferenceFullscreenOff();
		closePlayer(true);

		BaseApplication.getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
		actionBarManager.unRegisterListeners();
		BaseApplication.Handler.removeCallbacks(runCacheUpdate);

	}

	@Override
	public void onBackPressed() {

		boolean playerClosed = closePlayer(false);
		boolean floatingPlayerClosed = false;

		// The floating player is only closed when the main player is not fullscreen and not
		// minimized.
		if (!isPlayerInFullScreen() && !BaseApplication.PlayerMinimized) {
			floatingPlayerClosed = closeFloatingPlayer();
		}

		if (playerClosed || floatingPlayerClosed) {
			return;
		}

		// For example, with the last press at 10000 ms, a press at 11500 finishes (12000 > 11500),
		// but a press at 12500 does not.
		if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
			finish();
			return;
		} else {
			Fragment standings = getSupportFragmentManager().findFragmentByTag(Tags.LiveStandings);
			if (standings != null) {
				actionBarManager.setNavigationIcon(false);
				// Live standings are dismissed by replacing them with an AnimateOutFragment under
				// the same tag, so the slide-out animation plays.
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
						.replace(
								R.id.ph_live_standings,
								Fragment.instantiate(MainActivity.this, AnimateOutFragment.class.getName()),
								Tags.LiveStandings)
						.commitAllowingStateLoss();
			} else {
				Fragment details = getSupportFragmentManager().findFragmentByTag(Tags.ShowDetails);
				if (details != null) {
					getSupportFragmentManager()
							.beginTransaction()
							.remove(details)
							.commitAllowingStateLoss();
				} else {
					Fragment infoContent = getSupportFragmentManager().findFragmentByTag(Tags.InfoContent);
					if (infoContent != null) {
						// Tablets remove the info content and post NavigateCommand(1, 0); phones
						// pop the back stack instead.
						if (DimensionUtils.isTablet()) {
							getSupportFragmentManager().beginTransaction().remove(infoContent).commit();
							BaseApplication.EventBus.post(new NavigateCommand(1, 0));
						} else {
							getSupportFragmentManager().popBackStack();
						}
					} else {
						if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
							drawerLayout.closeDrawer(GravityCompat.START);
						}
						// Perform nav logic
						else if (getSupportFragmentManager().findFragmentByTag(Tags.Content) instanceof HomeFragment) {
							// close player if requested
							if (closePlayer(false)) {
								return;
							}
							if (BaseApplication.PlayerMinimized) {
								closeFloatingPlayer();
							} else {
								Toast.makeText(this, getString(R.string.back_button_once), Toast.LENGTH_SHORT).show();
								mBackPressed = System.currentTimeMillis();
							}
						} else {
							// Any other content is replaced by a new HomeFragment built from the
							// launch intent's extras.
							Bundle args = getIntent().getExtras();
							Fragment homeFragment = Fragment.instantiate(BaseApplication.Instance,
									HomeFragment.class.getName(),
									args
							);
							((HomeFragment) homeFragment).setPageChangedListener((position) -> {
								// Page position 1 (favourites) shows the edit-favourites button.
								actionBarManager.setupActionbar(
										R.id.tv_navigation_home,
										position == 1
								);
							});

							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.ph_content, homeFragment, Tags.Content)
									.commitAllowingStateLoss();

							NavigationDrawerFragment drawerFragment =
									(NavigationDrawerFragment) getSupportFragmentManager().findFragmentByTag(
											"NavigationDrawer"
									);
							// The drawer fragment is looked up by the literal tag and may be
							// absent.
							if (null != drawerFragment) {
								drawerFragment.setSelectedItem(1);
							}
							actionBarManager.setupActionbar(R.id.tv_navigation_home, false);
							actionBarManager.setNavigationIcon(false);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here, set in onCreate.
		BaseApplication.AppRunning = false;
		unregisterReceiver(screenStatusReceiver);
	}

	@Override
	public void setupActionbar(int navigationScreen, boolean showFavoriteButton) {
		// Each contract method delegates to the action bar manager or the drawer layout set up in
		// onCreate.
		actionBarManager.setupActionbar(navigationScreen, showFavoriteButton);
	}

	@Override
	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	@Override
	public void closeDrawer() {
		drawerLayout.closeDrawer(GravityCompat.START);
	}
}
