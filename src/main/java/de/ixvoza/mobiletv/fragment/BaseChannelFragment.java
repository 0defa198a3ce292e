/*
 * Base for fragments that show EPG channel data for one of five days starting today. onCreate
 * builds the day list, and onActivityCreated starts the first load and a 15-second loop that calls
 * the subclass's handleUpdate. selectDay switches the day and loads again. Each load shows the
 * loading view and fetches EPG data for the selected date through ChannelController. It then
 * filters today's unplayable sub-channels, stores the list in the static channels field and hands
 * over to setChannels. Subclasses must assign epgLoading, epgError and epgContent in onCreateView,
 * because loadChannels and onResume use them without null checks.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

public abstract class BaseChannelFragment extends Fragment {
    /**
     * Shared by every instance and replaced on each successful load, so readers see the most
     * recent load, already filtered as in onNext.
     */
    public static List<Channel> channels;
    /**
     * Five dates: index 0 is the moment setDays ran, and 1 to 4 are the following days at the same
     * time of day.
     */
    protected List<DateTime> days;
    /**
     * Index into days that loadChannels reads, so it must stay within 0 to 4.
     */
    protected int selectedDayIndex;
    /**
     * Null once onStop has cancelled the load, which onResume takes as the cue to load again.
     */
    protected Disposable channelsSubscription;
    protected TextView epgError;
    protected View epgContent;
    protected View epgLoading;

    /**
     * Time setDays last ran; onResume compares its calendar day with the current one to detect
     * that midnight has passed.
     */
    protected DateTime today;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        setDays();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start-of-day values ignore the time of day. For example, resuming at 00:05 after setDays
        // ran at 23:50 the day before rebuilds days and reloads from the new today.
        if (!today.withTimeAtStartOfDay().equals(new DateTime().withTimeAtStartOfDay())) {

            // caused by new day
            if (((MainActivity) getActivity()).getActionBarManager().getActionbarSelectDay() != null)
                ((MainActivity) getActivity()).getActionBarManager().getActionbarSelectDay().init();
            setDays();
            // selectDay also starts the load, so no separate loadChannels call is needed here.
            selectDay(0);
        } else if (channelsSubscription == null && epgLoading.getVisibility() == View.VISIBLE) {
            // A load that onStop cancelled starts again.
            loadChannels();
        }
    }

    private void setDays() {
        days = new ArrayList<>(5);
        today = new DateTime();
        days.add(today);
        for (int i = 1; i < 5; i++)
            days.add(today.plusDays(i));
    }

    /**
     * The index is not checked against the five entries in days.
     */
    public void selectDay(int day) {
        selectedDayIndex = day;
        loadChannels();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping cancels any EPG load still running. The null reset marks it for onResume, which
        // loads again while the loading view shows.
        if (channelsSubscription != null && !channelsSubscription.isDisposed()) {
            channelsSubscription.dispose();
            channelsSubscription = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadChannels();

        // setup handler for periodic updates every 15 seconds
        BaseApplication.Handler.postDelayed(runUpdater, 15000);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // disable handler
        BaseApplication.Handler.removeCallbacks(runUpdater);
    }

    /**
     * Removing pending posts before posting again keeps at most one update queued, even if
     * onActivityCreated runs again before onDestroyView.
     */
    private Runnable runUpdater = new Runnable() {
        @Override
        public void run() {
            handleUpdate();

            BaseApplication.Handler.removeCallbacks(runUpdater);
            BaseApplication.Handler.postDelayed(runUpdater, 15000);
        }
    };

    public abstract void handleUpdate();

    /**
     * For any state exactly one of the three views is visible; the others are GONE and take no
     * space.
     */
    protected void setUiState(final UiState uiState) {
        epgContent.setVisibility(uiState == UiState.SUCCESS ? View.VISIBLE : View.GONE);
        epgError.setVisibility(uiState == UiState.ERROR ? View.VISIBLE : View.GONE);
        epgLoading.setVisibility(uiState == UiState.PROGRESS ? View.VISIBLE : View.GONE);
    }

    protected void loadChannels() {
        setUiState(UiState.PROGRESS);

        // A load still running for another day is cancelled, so its late result can't replace
        // this one.
        if (channelsSubscription != null)
            channelsSubscription.dispose();
        // The observer reads selectedDayIndex when the result arrives, not when the load started.
        channelsSubscription = ChannelController.getEpgData(days.get(selectedDayIndex))
                .subscribeWith(new DisposableObserver<List<Channel>>() {
                    @Override
                    public void onNext(final List<Channel> channelList) {
                        setUiState(UiState.SUCCESS);
                        channels = channelList;

                        int missingChannels = 0;
                        String missedChannels = "";
                        // Filtering only happens while today is selected; other days use the list
                        // as delivered.
                        if (selectedDayIndex == 0)
                            for (int i = 0; i < channels.size(); i++)
                                if (!channelCanPlay(channels.get(i))) {
                                    missedChannels += ",[" + channels.get(i).name + ":" + channels.get(i).shows.size() + "]";
                                    missingChannels++;

                                    // Unplayable sub-channels are dropped, and i steps back so the
                                    // element that shifts into slot i is checked next. With A, B,
                                    // C and B removed at i = 1, i becomes 0 and the loop then
                                    // checks C at index 1. Other unplayable channels stay in the
                                    // list and are only counted.
                                    if (channels.get(i).isSkySubChannel()) {
                                        channels.remove(i);
                                        i--;

                                    }

                                }

                        // Twelve or more unplayable channels are reported through Timber.e with
                        // the count, each channel's name and show count, and the current time. The
                        // exception is only created to carry that message.
                        if (missingChannels >= 12) {
                            try {
                                throw new Exception("Missed channels - BaseChannelFragment : " + missingChannels + " - " + missedChannels + " - " + new DateTime().toString());

                            } catch (final Exception X) {
                                Timber.e(X);
                            }

                        }

                        // Runs after filtering, so subclasses see the filtered list.
                        setChannels();

                    }



                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        // The error state hides the loading view, so onResume does not retry; only
                        // a new selectDay loads again.
                        setUiState(UiState.ERROR);
                    }

                    @Override
                    public void onComplete() {
                        //nothing to do
                    }
                });
    }

    protected abstract void setChannels();

    protected enum UiState {
        PROGRESS,
        ERROR,
        SUCCESS
    }


    /**
     * Updates channel.canPlay as a side effect. Restricted channels get false, and sky
     * sub-channels get whether ChannelController reports a current show. Any other channel keeps
     * its stored value, which is returned.
     */
    public static boolean channelCanPlay(final Channel channel) {
        if (channel.isRestricted() || channel.isFullyRestricted()) {
            channel.canPlay = false;
            return false;

        }

        if (channel.isSkySubChannel()) {
            channel.canPlay = ChannelController.getCurrentShow(channel) != null;

        }

        return channel.canPlay;

    }
}
