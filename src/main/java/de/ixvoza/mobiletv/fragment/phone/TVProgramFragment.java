/*
 * Phone screen for a day's TV program that pairs a per-channel ViewPager with a strip of channel
 * logos and a sliding indicator view. setChannels rebuilds the logo strip, then attaches the pager
 * adapter and tabs; tapping a logo jumps the pager to that channel. During swipes onPageScrolled
 * moves the indicator in step with the pager and scrolls the strip once the indicator reaches
 * either screen edge. Day selection arrives as an event-bus message, which scrolls the day
 * selector and records the chosen day index.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.TVProgramPagerAdapter;
import de.ixvoza.mobiletv.event.TVProgramDaySelectionEvent;
import de.ixvoza.mobiletv.fragment.BaseChannelFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.util.DimensionUtils;

import timber.log.Timber;

public class TVProgramFragment extends BaseChannelFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener{
	/**
	 * Indicator overlay whose translationX marks the current channel's logo position on screen.
	 */
	private View selectedChannelView;
	private LinearLayout channelContainer;

	/**
	 * Record the direction of the current swipe, so that onPageScrolled rebases its anchors only
	 * when the direction flips.
	 */
	private boolean leftScrollStarted;
	private boolean rightScrollStarted;

	/**
	 * Anchors captured at the last direction change: the indicator offset, the pager offset in
	 * pixels and the strip's scrollX.
	 */
	private float startAnimationX;

	private int startViewPagerPosition;
	private int currentDayIndex;
	private int indicatorWidth;
	private int screenWidth;

	private HorizontalScrollView channelScrollView;
	private HorizontalScrollView daySelectorScrollView;

	private LinearLayout daySelectorLayout;

	private int startScrollViewPosition;

	/**
	 * Pager offset from the previous onPageScrolled call, in pixels from the first page.
	 */
	private int lastViewPagerScrollPosition;

	private ViewPager pager;
	private View selected;
	private TabLayout tabLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every logo in the strip is this wide, so moving the indicator by this much shifts it one
		// channel.
		indicatorWidth = (int) getResources().getDimension(R.dimen.epg_carousel_indicator_width);
		screenWidth = DimensionUtils.getScreenWidth(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Timber.d("onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_tv_program, container, false);

		epgContent = rootView.findViewById(R.id.content_tv_program);
		epgError = (TextView) rootView.findViewById(R.id.txt_tv_program_error);
		epgLoading = rootView.findViewById(R.id.progress_tv_program);

		daySelectorScrollView = (HorizontalScrollView) rootView.findViewById(R.id.hsv_day_selector);
		daySelectorLayout = (LinearLayout) rootView.findViewById(R.id.day_selector_layout);

		channelContainer = (LinearLayout)rootView.findViewById(R.id.content_channels);
		channelScrollView = (HorizontalScrollView) rootView.findViewById(R.id.hsv_tv_program);
		selectedChannelView = rootView.findViewById(R.id.selectedChannelView);
		pager = (ViewPager) rootView.findViewById(R.id.pager_tv_program);
		pager.setOnPageChangeListener(this);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here and unregistering in onDetach keeps the bus registration paired with
		// attachment, so programVisibilityChanged only fires while attached.
		BaseApplication.EventBus.register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BaseApplication.EventBus.unregister(this);
	}

	@Subscribe
	public void programVisibilityChanged(TVProgramDaySelectionEvent event) {
		// The index is stored even when the views do not exist yet, so getCurrentDayIndex stays
		// current.
		currentDayIndex = event.selectedDayIndex;
		if (daySelectorLayout != null) {
			// The first two days scroll the selector fully left; later days align the chosen day's
			// left edge with the selector's start.
			if (event.selectedDayIndex == 0 || event.selectedDayIndex == 1) {
				daySelectorScrollView.smoothScrollTo(0, 0);
			} else {
				daySelectorScrollView.smoothScrollTo(daySelectorLayout.getChildAt(event.selectedDayIndex).getLeft(), 0);
			}
		}
	}

	@Override
	public void handleUpdate() {
		// NoOp
	}

	public int getCurrentDayIndex() {
		return currentDayIndex;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (channelsSubscription != null) {
			channelsSubscription.dispose();
		}
	}

	@Override
	public void onClick(View view) {
		// The tag is the Channel attached in initChannelContainer; jumping without animation
		// avoids swiping through every page in between.
		int pos = getPositionFromId(((Channel) view.getTag()).id);
		if (pos != -1) {
			pager.setCurrentItem(pos, false);
		}
	}

	/**
	 * Linear search by channel id over channels; returns -1 when no channel matches, which onClick
	 * ignores.
	 */
	private int getPositionFromId(int id) {
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).id == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Converts pager pixels to indicator pixels: with indicatorWidth 120 and screenWidth 1080,
		// stepSize is 0.111, so one full page (1080 px) moves the indicator 120 px, exactly one
		// logo.
		float stepSize = (float)indicatorWidth / screenWidth;
		// Furthest translation that keeps the indicator fully on screen; 960 in the example above.
		float endAnimationX = screenWidth - indicatorWidth;
		// Absolute pager offset, assuming each page is one screen wide, e.g. page 2 plus 300 px
		// gives 2460.
		int scrolledPosition = (position * screenWidth) + positionOffsetPixels;

		// An unchanged offset falls into the leftward branch.
		if (scrolledPosition > lastViewPagerScrollPosition) {
			// First rightward callback after a leftward one: re-anchor at the previous offset,
			// apply this step, then save fresh anchors and return.
			if (!rightScrollStarted) {
				leftScrollStarted = false; rightScrollStarted = true;

				startAnimationX = selectedChannelView.getTranslationX();
				startViewPagerPosition = lastViewPagerScrollPosition;

				float targetAnimationX = startAnimationX + ((scrolledPosition - startViewPagerPosition) * stepSize);
				if (targetAnimationX < endAnimationX) {
					selectedChannelView.setTranslationX(startAnimationX + ((scrolledPosition - startViewPagerPosition) * stepSize));
				} else {
					// Past the right edge the indicator is pinned at endAnimationX and the
					// overflow scrolls the strip instead, e.g. a target of 1000 with end 960
					// scrolls the strip 40 px beyond its anchored position.
					channelScrollView.scrollTo(Math.round(startScrollViewPosition + targetAnimationX - endAnimationX), 0);
					selectedChannelView.setTranslationX(endAnimationX);
				}

				startAnimationX = selectedChannelView.getTranslationX();
				startViewPagerPosition = scrolledPosition;
				startScrollViewPosition = channelScrollView.getScrollX();
				lastViewPagerScrollPosition = scrolledPosition;
				return;
            }

			// Continuing rightward motion is measured from the anchors saved at the last direction
			// change, not from the previous callback.
			float targetAnimationX = startAnimationX + ((scrolledPosition - startViewPagerPosition) * stepSize);
			if (targetAnimationX < endAnimationX) {
				selectedChannelView.setTranslationX(startAnimationX + ((scrolledPosition - startViewPagerPosition) * stepSize));
			} else {
				channelScrollView.scrollTo(Math.round(startScrollViewPosition + targetAnimationX - endAnimationX), 0);
				selectedChannelView.setTranslationX(endAnimationX);
			}

        } else {
			if (!leftScrollStarted) {
				rightScrollStarted = false; leftScrollStarted = true;

				startAnimationX = selectedChannelView.getTranslationX();
				startViewPagerPosition = lastViewPagerScrollPosition;

				float targetAnimationX = startAnimationX - ((startViewPagerPosition - scrolledPosition) * stepSize);
				// Past the left edge the indicator is pinned at 0 and the negative overshoot is
				// added to the strip's anchored scroll, moving the strip back.
				if (targetAnimationX < 0) {
					channelScrollView.scrollTo(Math.round(startScrollViewPosition + targetAnimationX), 0);
					selectedChannelView.setTranslationX(0);
				} else {
					selectedChannelView.setTranslationX(startAnimationX - ((startViewPagerPosition - scrolledPosition) * stepSize));
				}

				startAnimationX = selectedChannelView.getTranslationX();
				startViewPagerPosition = scrolledPosition;
				startScrollViewPosition = channelScrollView.getScrollX();
				lastViewPagerScrollPosition = scrolledPosition;
				return;
			}
			float targetAnimationX = startAnimationX - ((startViewPagerPosition - scrolledPosition) * stepSize);
			if (targetAnimationX < 0) {
				channelScrollView.scrollTo(Math.round(startScrollViewPosition + targetAnimationX), 0);
				selectedChannelView.setTranslationX(0);
			} else {
				selectedChannelView.setTranslationX(startAnimationX - ((startViewPagerPosition - scrolledPosition) * stepSize));
			}
        }
		lastViewPagerScrollPosition = scrolledPosition;
	}

	@Override
	public void onPageSelected(int position) {
		// Moves the selected state from the old logo to the logo at the new page index; selected
		// must already be set by initChannelContainer.
		selected.setSelected(false);
		selected = channelContainer.getChildAt(position);
		selected.setSelected(true);

	}

	@Override
	protected void setChannels() {
		// The logo strip is built first, so selected points at a logo before the adapter and tabs
		// can trigger page changes.
		initChannelContainer();

		pager.setAdapter(new TVProgramPagerAdapter(this, getChildFragmentManager(), channels));
		tabLayout.setupWithViewPager(pager);
	}

	/**
	 * Rebuilds one clickable logo per channel in channel order, so child index matches pager
	 * position, and starts the selection at the first logo.
	 */
	private void initChannelContainer() {
		channelContainer.removeAllViews();
		for (Channel channel : channels) {
			ImageView channelImage = new ImageView(channelContainer.getContext());
			channelImage.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			channelImage.setPadding(
					getResources().getDimensionPixelSize(R.dimen.list_padding), 0,
					getResources().getDimensionPixelSize(R.dimen.list_padding), 0);
			channelImage.setBackgroundResource(R.drawable.item_background);
			BaseApplication.Picasso.load(channel.channelLogo).into(channelImage);
			channelImage.setTag(channel);
			channelImage.setOnClickListener(this);
			channelContainer.addView(channelImage);
		}
		selected = channelContainer.getChildAt(0);
	}
}
