/*
 * Builds the app's side menu and turns each menu tap into a navigation step: swapping the main
 * content fragment, replacing the floating player, opening another activity or logging out.
 * Event-bus subscribers store pending data such as a channel, a future show, a shared element, and
 * back-stack and title flags. They then replay a click on a menu child by index, and the click
 * listener consumes and clears that data. The host activity must implement MainActivityContract,
 * which the listener uses to close the drawer and set up the action bar. Bus registration follows
 * the view's lifetime, from onViewCreated to onDestroyView.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.activity.MainActivityContract;
import de.ixvoza.mobiletv.activity.RecordingsActivity;
import de.ixvoza.mobiletv.activity.RegistrationActivity;
import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.ShowFutureShowEvent;
import de.ixvoza.mobiletv.fragment.home.HomeFragment;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.InfoPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.FeatureTag;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.model.dnsnet.RequestSuccessResponse;
import de.ixvoza.mobiletv.model.dnsnet.ResponseResult;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public final class NavigationDrawerFragment extends Fragment
{

	/**
	 * Menu entries are addressed by child index, using indices 1, 3, 4 and SKY_BUNDESLIGA_SECTION.
	 * setupBreadcrumb casts every child to TextView, so all children must be TextViews.
	 */
	protected             LinearLayout layoutMenu;
	/**
	 * Set from a NavigateCommand before its replayed click, and reset to -1 once a selection
	 * completes in the MSISDN path of the listener.
	 */
	protected             int          selectedMatchId               = -1;
	/**
	 * Child index clicked at start-up when the launch intent carries a ReminderEvent whose isShow
	 * is 0.
	 */
	public static final   int          SKY_BUNDESLIGA_SECTION        = 6;
	/**
	 * Chooses add or replace in the phone carousel branch; it is not cleared after use, so it
	 * holds until the next carousel event.
	 */
	private               boolean      addToBackStack;
	private               String       prevTitle;
	/**
	 * One-shot flag: when true, the next click skips selection, breadcrumb, drawer closing and the
	 * match id reset, then resets to false.
	 */
	private               boolean      skipMenu                      = false;
	/**
	 * Pending channel, consumed and nulled by the mobile TV and jetzt_im_tv branches of the
	 * listener.
	 */
	@Nullable private     Channel      fromCarusel;
	@Nullable private     Show         futureShow;
	/**
	 * View animated into the EPG fragment as a shared element on API 21 and above; nulled once it
	 * is attached to a transaction.
	 */
	@Nullable private     View         sharedElementForFutureAnimation;
	/**
	 * Assigned in onAttach by casting the context, so a host that does not implement the contract
	 * fails there with a ClassCastException.
	 */
	private MainActivityContract mMainActivityContract;

	/**
	 * Replays a tap on the child at command.navigateTo. The index must be valid, because
	 * getChildAt returns null for an out-of-range index and the listener reads the view's id.
	 */
	@Subscribe
	public void navigateTo(@NonNull NavigateCommand command)
	{

		selectedMatchId = command.matchId;
		onClickListener.onClick(layoutMenu.getChildAt(command.navigateTo));
	}

	/**
	 * Clears the future-show state so that the mobile TV branch sees only the carousel channel,
	 * then replays a tap on child 3.
	 */
	@Subscribe
	public void fromCarusel(@NonNull PlayChannelCarusel command)
	{

		fromCarusel = command.channel;

		futureShow = null;
		sharedElementForFutureAnimation = null;
		addToBackStack = command.addToStack;
		prevTitle = command.prevTitle;
		onClickListener.onClick(layoutMenu.getChildAt(3));
	}

	/**
	 * Clears the carousel channel so that the future-show branch is chosen for the tap replayed on
	 * child 4.
	 */
	@Subscribe
	public void showFutureEvent(@NonNull ShowFutureShowEvent event)
	{

		fromCarusel = null;
		skipMenu = event.skipMenu;
		futureShow = event.futureShow;
		sharedElementForFutureAnimation = event.sharedElementView;
		onClickListener.onClick(layoutMenu.getChildAt(4));
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mMainActivityContract = (MainActivityContract) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{

		Timber.d("onCreateView");
		final View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// The top margin equal to the status bar height keeps the menu from starting underneath
		// it.
		params.setMargins(0, Common.getStatusBarHeight(), 0, 0);
		view.findViewById(R.id.menu_scroller).setLayoutParams(params);

		layoutMenu = (LinearLayout) view.findViewById(R.id.menuLL);

		TextView groupMenu = (TextView) view.findViewById(R.id.tv_navigation_group_menu);
		TextView groupMobileTv = (TextView) view.findViewById(R.id.tv_navigation_group_mobile_tv);
		TextView groupBundes = (TextView) view.findViewById(R.id.tv_navigation_group_bundes);
		TextView groupOther = (TextView) view.findViewById(R.id.tv_navigation_group_other);

		TextView home = (TextView) view.findViewById(R.id.tv_navigation_home);
		home.setOnClickListener(onClickListener);

		TextView mobileTv = (TextView) view.findViewById(R.id.tv_navigation_mobile_tv);
		mobileTv.setTag(R.id.nav_link_location_name, "jetzt_im_tv");
		mobileTv.setOnClickListener(onClickListener);

		TextView jetztImTv = (TextView) view.findViewById(R.id.tv_navigation_jetzt_im_tv);
		jetztImTv.setTag(R.id.nav_link_location_name, "jetzt_im_tv");
		jetztImTv.setOnClickListener(onClickListener);

		TextView bundesligaGeneral = (TextView) view.findViewById(R.id.tv_navigation_bundesliga_general);
		bundesligaGeneral.setTag(R.id.nav_link_location_name, "sky_bundesliga_general");
		bundesligaGeneral.setOnClickListener(onClickListener);

		TextView info = (TextView) view.findViewById(R.id.tv_navigation_info);
		info.setTag(R.id.nav_link_location_name, "info");
		info.setOnClickListener(onClickListener);

		View mediatech = view.findViewById(R.id.tv_navigation_mediatech);
		mediatech.setOnClickListener(onClickListener);

		View recordings = view.findViewById(R.id.tv_recordings);
		// The recordings entry is shown and clickable only with the NPVR feature tag; otherwise it
		// is hidden and gets no listener.
		if (FeatureTagController.hasFeatureTag(FeatureTag.NPVR))
		{
			recordings.setVisibility(View.VISIBLE);
			recordings.setOnClickListener(onClickListener);
		}
		else
		{
			recordings.setVisibility(View.GONE);
		}

		view.findViewById(R.id.tv_settings).setOnClickListener(onClickListener);
		view.findViewById(R.id.tv_navigation_logout).setOnClickListener(onClickListener);

		// Posted so that the initial selection runs after the view is attached, when layoutMenu
		// exists and the bus registration from onViewCreated is done. Without a qualifying
		// reminder, child 1 is clicked; with a ReminderEvent extra whose isShow is 0, target
		// becomes 6.
		view.post(() -> {
			FragmentActivity activity = getActivity();
			if (activity != null)
			{
				Intent intent = activity.getIntent();
				Bundle extras = intent.getExtras();

				int target = 1;
				if (extras != null)
				{
					ReminderEvent event = extras.getParcelable(ReminderEvent.class.getName());
					if (event != null && event.isShow == 0)
					{
						target = SKY_BUNDESLIGA_SECTION;
					}
				}

				// setupBreadcrumb afterwards syncs the action bar with whichever child ends up
				// selected; if none is selected it does nothing.
				onClickListener.onClick(layoutMenu.getChildAt(target));
				setupBreadcrumb();
			}

		});
		// Shows "v" plus the version name and, in parentheses, the version code. Any failure
		// leaves the text empty.
		try
		{
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			((TextView) view.findViewById(R.id.version)).setText("v" + pInfo.versionName + " (" + pInfo.versionCode + ")");
		}
		catch (Exception e)
		{

			((TextView) view.findViewById(R.id.version)).setText("");
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Subscribers touch layoutMenu, so they are registered only while the view exists.
		BaseApplication.EventBus.register(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		BaseApplication.EventBus.unregister(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// onDestroyView normally unregistered already, so an exception from unregistering again is
		// swallowed.
		try
		{
			BaseApplication.EventBus.unregister(this);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Dispatches on view id. Logout and recordings return before any fragment work. Every other
	 * entry first removes the standings and show-details overlays, then may only close the drawer,
	 * then sets orientation, swaps fragments, and finally updates selection unless skipMenu is
	 * set.
	 */
	protected final View.OnClickListener onClickListener = view -> {

		int id = view.getId();
		if (id == R.id.tv_navigation_logout)
		{
			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loggingt_out), true);
			progressDialog.show();

			// The request runs on the io scheduler and reports on the main thread, so the dialog
			// and toasts are handled on the UI thread.
			Observable<ResponseResult<RequestSuccessResponse>> deregisterDeviceRequest = DNSNetApiManager.logout();
			deregisterDeviceRequest.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DisposableObserver<ResponseResult<RequestSuccessResponse>>()
					{
						@Override
						public void onNext(ResponseResult<RequestSuccessResponse> value)
						{
							// The answer may come after the fragment was detached; the dialog went
							// with its activity's window then.
							if (getActivity() != null)
							{
								progressDialog.dismiss();
							}

							// Logout counts as done only with HTTP 200 and a success body. Stored
							// preferences, feature tags and the device id are cleared before the
							// registration screen starts and the current activity finishes.
							if (value.getResponse().code() == 200 && value.getValue().isSuccess())
							{
								PreferencesManager.getInstance().clearAll();
								FeatureTagController.clearFeatureTags();
								BaseApplication.DEVICE_ID = "";

								Activity activity = getActivity();
								if (activity != null)
								{
									RegistrationActivity.start(activity, RegistrationActivity.Purpose.REGISTRATION);
									activity.finish();
								}
							}
							else
							{
								// The application instance is the toast context, so the message
								// still shows when the fragment has no activity.
								Toast.makeText(BaseApplication.Instance, R.string.logout_error, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(Throwable e)
						{
							if (getActivity() != null)
							{
								progressDialog.dismiss();
							}
							Toast.makeText(BaseApplication.Instance, R.string.logout_error, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete()
						{
						}
					});
			// Returning here keeps logout from touching fragments or menu selection.
			return;
		}

		if (id == R.id.tv_recordings)
		{
			// Opens a separate activity and leaves the menu selection and drawer as they were.
			RecordingsActivity.start(getContext());
			return;
		}

		// Overlays tagged LiveStandings and ShowDetails are removed before new content goes in.
		// commitAllowingStateLoss lets this run even after the activity saved its state.
		Fragment standings = getFragmentManager().findFragmentByTag(Tags.LiveStandings);
		if (standings != null)
		{
			getFragmentManager().beginTransaction().remove(standings).commitAllowingStateLoss();
		}

		Fragment showDetails = getFragmentManager().findFragmentByTag(Tags.ShowDetails);
		if (showDetails != null)
		{
			getFragmentManager().beginTransaction().remove(showDetails).commitAllowingStateLoss();
		}

		// Tapping the already selected entry while the drawer is open only closes the drawer; a
		// replayed event click on a selected entry stops here too.
		if (view.isSelected() && mMainActivityContract.isDrawerOpen())
		{
			mMainActivityContract.closeDrawer();
			return;
		}

		// Retrieve fragment bundle if exist.
		final Bundle fragmentBundle = getActivity().getIntent().getExtras();

		// initialize default fragment
		Fragment contentFragment = null;

		// Tablets are fixed to landscape. Phones follow the sensor while a stream is playing and
		// are held in portrait otherwise.
		if (DimensionUtils.isTablet())
		{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			getActivity().setRequestedOrientation(BaseApplication.PlayerStreaming ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (id == R.id.tv_navigation_home)
		{
			// Resets the stored home page position to 0. The page listener then updates the action
			// bar, passing true only when the page is 1.
			PreferencesManager.getInstance().setSetting(Constants.SharedPreSelectedHomePagePos, 0);

			// choose home fragment.
			contentFragment = Fragment.instantiate(BaseApplication.Instance, HomeFragment.class.getName(), fragmentBundle);
			((HomeFragment) contentFragment).setPageChangedListener(page -> mMainActivityContract.setupActionbar(R.id.tv_navigation_home, page == 1));
			getFragmentManager().beginTransaction()
					.replace(R.id.ph_content, contentFragment, Tags.Content)
					.commitAllowingStateLoss();
		}
		else if (id == R.id.tv_settings)
		{
			mMainActivityContract.setupActionbar(id, false);
			contentFragment = Fragment.instantiate(BaseApplication.Instance, SettingsFragment.class.getName(), new Bundle());
			getFragmentManager().beginTransaction()
					.replace(R.id.ph_content, contentFragment, Tags.Settings)
					.commitAllowingStateLoss();
		}
		else if (id == R.id.tv_navigation_mobile_tv)
		{
			// Fragment args
			final Bundle args = fragmentBundle == null && (fromCarusel != null || futureShow != null) ? new Bundle() : fragmentBundle;

			//noinspection ConstantConditions
			boolean carusel = fromCarusel != null;
			// Both flags are captured before the fields are nulled below, so branch choice uses
			// the values from the triggering event.
			boolean future = futureShow != null;

			// pass fragment arguments
			if (fromCarusel != null)
			{
				args.putSerializable("[@", fromCarusel);
				fromCarusel = null;
			}
			if (futureShow != null)
			{
				args.putSerializable("future.show", futureShow);
				args.putSerializable("demiert", skipMenu);
				futureShow = null;
			}

			// Tablets always replace the content with EpgFragment, whether the request came from
			// the carousel, a future show or a plain tap.
			if (DimensionUtils.isTablet())
			{
				// choose necessary fragment.
				contentFragment = Fragment.instantiate(BaseApplication.Instance, EpgFragment.class.getName(), args);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				transaction.replace(R.id.ph_content, contentFragment, Tags.Content)
						.commitAllowingStateLoss();
			}
			else if (carusel)
			{
				// The previous title is passed once and cleared. The sensor orientation set next
				// overrides the phone default chosen above.
				if (prevTitle != null)
				{
					args.putString("epg.prevtitle", prevTitle);
					prevTitle = null;
				}

				contentFragment = Fragment.instantiate(BaseApplication.Instance, EpgPhoneFragment.class.getName(), args);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				// When added rather than replaced, the fragment gets the ShowDetails tag, so the
				// next navigation removes it at the overlay step.
				if (addToBackStack)
				{
					transaction.add(R.id.ph_content, contentFragment, Tags.ShowDetails);
				}
				else
				{
					transaction.replace(R.id.ph_content, contentFragment, Tags.Content);
				}
				transaction.commitAllowingStateLoss();
			}
			else if (future)
			{
				contentFragment = Fragment.instantiate(BaseApplication.Instance, EpgPhoneFragment.class.getName(), args);
				// A future show is always added over the current content under ShowDetails. On API
				// 21 and above it fades in, and the stored view, if any, is mapped as a shared
				// element under one transition name.
				FragmentTransaction transaction = getFragmentManager().beginTransaction().add(R.id.ph_content, contentFragment, Tags.ShowDetails);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{

					// epg fragment transition
					contentFragment.setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));

					if (sharedElementForFutureAnimation != null)
					{
						// set transition name for the shared element.
						sharedElementForFutureAnimation.setTransitionName(getString(R.string.shared_transition_player));

						// shared element transition in EPG
						contentFragment.setSharedElementEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.move));

						transaction.addSharedElement(sharedElementForFutureAnimation, getString(R.string.shared_transition_player));
						sharedElementForFutureAnimation = null;
					}
				}
				transaction.commitAllowingStateLoss();
			}
			else
			{
				// A plain phone tap with no pending data shows the programme list as content.
				contentFragment = Fragment.instantiate(BaseApplication.Instance, TVProgramFragment.class.getName(), args);
				getFragmentManager().beginTransaction()
						.replace(R.id.ph_content, contentFragment, Tags.Content)
						.commitAllowingStateLoss();
			}
		}
		else if (id == R.id.tv_navigation_jetzt_im_tv)
		{
			final Bundle args = fragmentBundle == null ? new Bundle() : fragmentBundle;
			//noinspection ConstantConditions
			if (fromCarusel != null)
			{
				args.putSerializable("playchannel.carusel", fromCarusel);
			}

			// The player fragment class depends on the device type and is compared against the
			// fragment currently under the FloatingPlayer tag.
			String nowFragment = DimensionUtils.isTablet() ? NowTVFragment.class.getName() : EpgPhoneFragment.class.getName();
			Fragment floatingPlayerFragment = getActivity().getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer);
			// If the floating player already holds that class, it is reused. It switches to the
			// carousel channel or else to the reminder's channelId; only without either is it
			// replaced by a new instance.
			if (floatingPlayerFragment != null && floatingPlayerFragment.getClass().getName().equals(nowFragment))
			{
				//noinspection ConstantConditions
				if (fromCarusel != null)
				{
					if (DimensionUtils.isTablet())
					{
						((NowTVFragment) floatingPlayerFragment).changeChannel(fromCarusel);
					}
					else
					{
						((EpgPhoneFragment) floatingPlayerFragment).changeChannel(fromCarusel);
					}
				}
				else if (getActivity().getIntent().hasExtra(ReminderEvent.class.getName()) && getActivity().getIntent().getParcelableExtra(ReminderEvent.class.getName()) != null)
				{
					if (DimensionUtils.isTablet())
					{
						((NowTVFragment) floatingPlayerFragment).changeChannel(((ReminderEvent) getActivity().getIntent().getParcelableExtra(ReminderEvent.class.getName())).channelId);
					}
					else
					{
						((EpgPhoneFragment) floatingPlayerFragment).changeChannel(((ReminderEvent) getActivity().getIntent().getParcelableExtra(ReminderEvent.class.getName())).channelId);
					}
				}
				else
				{
					getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_enter_right_bottom, R.anim.fragment_slide_down, R.anim.fragment_slide_down, R.anim.fragment_slide_down)
							.replace(R.id.floating_player_content, Fragment.instantiate(BaseApplication.Instance, nowFragment, args), Tags.FloatingPlayer)
							.commitAllowingStateLoss();
					// Announces the new player with PlayerSizeChanged(false) after the
					// floating-player swap.
					BaseApplication.EventBus.post(new PlayerCommand.PlayerSizeChanged(false));
				}
			}
			else if (floatingPlayerFragment == null || !floatingPlayerFragment.getClass().equals(nowFragment))
			{
				getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_enter_right_bottom, R.anim.fragment_slide_down, R.anim.fragment_slide_down, R.anim.fragment_slide_down)
						.replace(R.id.floating_player_content, Fragment.instantiate(BaseApplication.Instance, nowFragment, args), Tags.FloatingPlayer)
						.commitAllowingStateLoss();
				BaseApplication.EventBus.post(new PlayerCommand.PlayerSizeChanged(false));
			}
			// The carousel channel is consumed here whichever path was taken.
			fromCarusel = null;
		}
		else if (id == R.id.tv_navigation_mediatech)
		{
			String mediatechUrl = "https://media-library.example/de/";

			final Bundle args = new Bundle();
			args.putString("openwebview.url", mediatechUrl);
			args.putString("openwebview.title", "Mediathek");

			// The web view is added on top with a back-stack entry, so Back returns to the
			// previous content.
			getFragmentManager().beginTransaction().add(
					R.id.ph_content,
					Fragment.instantiate(BaseApplication.Instance, WebViewFragment.class.getName(), args),
					Tags.Content)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}
		else if (id == R.id.tv_navigation_info)
		{
			// Choose necessary fragment
			String fragment = DimensionUtils.isTablet() ? InfoFragment.class.getName() : InfoPhoneFragment.class.getName();

			getFragmentManager().beginTransaction()
					.replace(R.id.ph_content, Fragment.instantiate(BaseApplication.Instance, fragment), Tags.Content)
					.commitAllowingStateLoss();

		}

		// skipMenu skips everything below for this one click and is then reset.
		if (skipMenu)
		{
			skipMenu = false;
			return;
		}

		// without MSISDN only the content fragment is replaced.
		if (UserController.hasMsisdn())
		{
			// jetzt_im_tv keeps the other entries' selection and locks the drawer closed instead
			// of clearing selection.
			if (id != R.id.tv_navigation_jetzt_im_tv)
			{
				layoutMenu.dispatchSetSelected(false);
			}
			else
			{
				((MainActivity) getActivity()).getActionBarManager().setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			view.setSelected(true);
			setupBreadcrumb();
			mMainActivityContract.closeDrawer();
			selectedMatchId = -1;
		}
	};

	/**
	 * Clears all selection, then selects the child at position, which must be a valid index. The
	 * action bar is not updated here.
	 */
	public void setSelectedItem(int position)
	{
		layoutMenu.dispatchSetSelected(false);
		layoutMenu.getChildAt(position).setSelected(true);
	}

	/**
	 * Passes the id of the first selected child to the action bar setup; with no selected child
	 * nothing changes.
	 */
	private void setupBreadcrumb()
	{
		int childCount = layoutMenu.getChildCount();
		for (int i = 0; i < childCount; ++i)
		{
			TextView child = (TextView) layoutMenu.getChildAt(i);
			if (child.isSelected())
			{
				mMainActivityContract.setupActionbar(child.getId(), false);
				break;
			}
		}
	}
}
