/*
 * Checks the rules for channels and shows behind home, now on TV and the TV programme, using the
 * app's real controllers, views and store under Robolectric. Tests that need server data first set
 * up the host through Host. They then either subscribe to ChannelController or ChannelsStorage and
 * poll until a result comes, or build views and drive the main looper by hand. Helpers at the end
 * build channels and shows, find a channel's grid row by its tag, and compute the expected edges
 * of the EPG window: the half hour today and 05:00 on later days. The clock test puts the system
 * clock back in a finally block, and the favourites test clears the process-wide list before it
 * begins.
 */
package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.ChannelsStorage;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.managers.FavoriteManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.ChannelFav;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.model.StreamingLink;
import de.ixvoza.mobiletv.view.EpgContentView;
import de.ixvoza.mobiletv.widget.ChannelBoxView;
import de.ixvoza.mobiletv.widget.PicassoTopTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under home, now on TV and the TV programme: EPG window, current show, favourites, channel cache. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {

    @Test
    public void theEpgHoldsTheSubscribedChannelsInOrderWithShowsCutToTheDaysWindow() {
        // The preset account has the packages "basis" and "kino", not "sport" (channel 10).
        Host.mainScreen("kunde@example.de", "geheim12");
        long before = windowStartOfToday();
        List<Channel> today = epg(new DateTime());
        // Either window start is accepted because a half-hour boundary can pass during the load.
        // For example, at 10:59:59 the start is 10:00, and at 11:00:01 it is 10:30.
        List<Long> starts = Arrays.asList(before, windowStartOfToday());
        DateTime tomorrow = new DateTime().plusDays(1);
        List<Channel> nextDay = epg(tomorrow);

        List<Integer> ids = new ArrayList<>();
        for (Channel channel : today) {
            ids.add(channel.id);
            // Today each channel's first show is cut to begin at the window start, and its last
            // show is cut to end at 05:00 the next morning.
            assertTrue(starts.contains(channel.shows.get(0).getStartCut().getMillis()));
            assertEquals(fiveAm(tomorrow), last(channel).getEndCut().getMillis());
        }
        // Only the channels of the subscribed packages come back, in this order, so channel 10 of
        // the missing package is absent.
        assertEquals(Arrays.asList(2, 3, 4, 6, 8, 9), ids);
        for (Channel channel : nextDay) {
            // For a later day the window runs from 05:00 on that day to 05:00 on the day after,
            // with no half-hour rounding.
            assertEquals(fiveAm(tomorrow), channel.shows.get(0).getStartCut().getMillis());
            assertEquals(fiveAm(tomorrow.plusDays(1)), last(channel).getEndCut().getMillis());
        }
        // Tomorrow's EPG holds the same number of channels as today's.
        assertEquals(6, nextDay.size());
    }

    @Test
    public void theCurrentShowIsTheOneRunningNowAndTheFutureShowTheNextToStart() {
        DateTime now = new DateTime();
        Channel channel = new Channel();
        channel.id = 2;
        // A channel with no shows and a null channel both give null rather than an exception.
        assertNull(ChannelController.getCurrentShow(channel));
        assertNull(ChannelController.getCurrentShow(null));

        Show ended = show(now.minusHours(2), now.minusMinutes(1));
        Show running = show(now.minusMinutes(1), now.plusMinutes(1));
        Show next = show(now.plusMinutes(1), now.plusHours(1));
        Show later = show(now.plusHours(1), now.plusHours(2));
        // The four shows follow each other end to start, so only running spans the present moment.
        // ended finished a minute ago and next begins in a minute.
        channel.addShows(Arrays.asList(ended, running, next, later));
        assertSame(running, ChannelController.getCurrentShow(channel));
        // The future show is the first one that starts after now, not the last one in the list.
        assertSame(next, ChannelController.getFutureShow(channel));
        assertTrue(ChannelController.isCurrentShow(running));
        assertTrue(!ChannelController.isCurrentShow(ended) && !ChannelController.isCurrentShow(next));

        // Both lookups give null below only if the earlier shows are gone, so addShows replaces
        // the channel's list rather than adding to it.
        channel.addShows(Collections.singletonList(ended));
        assertNull(ChannelController.getCurrentShow(channel));
        assertNull(ChannelController.getFutureShow(channel));
    }

    @Test
    public void newFavouritesComeFirst() {
        // FavoriteManager is a process-wide singleton, so the list is emptied first to keep
        // favourites set by other tests out of the result.
        FavoriteManager favourites = FavoriteManager.getInstance();
        favourites.setFavorites(new ArrayList<>());
        for (int id : new int[] {2, 6, 8}) {
            Channel channel = new Channel();
            channel.id = id;
            channel.name = "Sender " + id;
            favourites.addFavorite(channel);
        }
        // A new Channel that carries only the id is enough for the lookups below, which match by
        // id.
        Channel six = new Channel();
        six.id = 6;
        // New favourites are put first, so adding 2, 6 and 8 gives the list 8, 6, 2, and channel 6
        // is at index 1.
        assertEquals(1, favourites.getIndex(six));
        favourites.removeFavorite(six);

        List<Integer> ids = new ArrayList<>();
        for (ChannelFav favourite : favourites.getFavorites()) {
            ids.add(favourite.id);
        }
        // Removing 6 from 8, 6, 2 leaves 8, 2 in the same order.
        assertEquals(Arrays.asList(8, 2), ids);
        assertTrue(!favourites.isFavorite(6) && favourites.isFavorite(2));
    }

    @Test
    public void storedChannelsComeBackWithTheirShowsAndNothingStoredIsAnError() {
        // The app's API classes, which the store uses, read the server's address when they load.
        Host.server();
        // With nothing stored yet, restoreChannels emits no value and fails, rather than giving an
        // empty list.
        ChannelsStorage.restoreChannels().test().assertNoValues().assertError(Throwable.class);

        // The milliseconds are zeroed so the end compared below does not depend on whether the
        // store keeps fractions of a second.
        DateTime now = new DateTime().withMillisOfSecond(0);
        Channel channel = new Channel();
        channel.id = 3;
        channel.order = 2;
        Show running = show(now.minusMinutes(10), now.plusMinutes(20));
        // A show opened in its details dialog points back to its channel.
        running.channel = channel;
        // The show points to the channel that holds it, so the store has to write and read back
        // that cycle.
        channel.addShow(running);
        // blockingAwait waits until the write has finished, so the restore below reads what was
        // stored.
        ChannelsStorage.storeChannels(Collections.singletonList(channel)).blockingAwait();

        List<Channel> restored = ChannelsStorage.restoreChannels().blockingGet();
        Show show = ChannelController.getCurrentShow(restored.get(0));
        assertEquals(Integer.valueOf(3), restored.get(0).id);
        // The end was stored as now plus 20 minutes, so subtracting 20 * 60000 ms must give now
        // back to the millisecond.
        assertEquals(now.getMillis(), show.end.getMillis() - 20 * 60000);
        // The title set by the show helper must survive the store and the restore.
        assertEquals("Nachrichten", show.formatTitle.content);
    }

    @Test
    public void theEpgGridDropsTheShowsThatEndedAnHourAgoEvenAWholeRow() {
        DateTime noon = new DateTime().withTimeAtStartOfDay().withHourOfDay(12);
        // The clock is fixed at 12:00 today so that both the grid's window and the shows' times
        // are exact.
        DateTimeUtils.setCurrentMillisFixed(noon.getMillis());
        try {
            // This show ended at 10:00, two hours before noon. The next channel's show runs from
            // 09:00 to 13:00.
            Channel ended = channel(2, show(noon.minusHours(3), noon.minusHours(2)));
            Channel running = channel(3, show(noon.minusHours(3), noon.plusHours(1)));
            EpgContentView grid = new EpgContentView(BaseApplication.Instance);
            grid.setChannels(Arrays.asList(ended, running));
            grid.update();
            // The grid now starts at 11:00: the running show keeps its two hours up to 13:00.
            assertEquals(0, row(grid, ended).getChildCount());
            int minute = grid.getResources().getDimensionPixelSize(R.dimen.epg_minute_in_pixel);
            // A cell's width is its minutes times the per-minute dimension: 11:00 to 13:00 is 120
            // minutes, not the show's full 240.
            assertEquals(120 * minute, row(grid, running).getChildAt(0).getLayoutParams().width);
        } finally {
            // The fixed clock is process-wide, so it is always put back to system time, even when
            // an assertion fails.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void aChannelBoxShowsTheCurrentShowAfterItIsTaggedAgainOrAttachedAgain() {
        Host.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout strip = new LinearLayout(activity);
        activity.setContentView(strip);
        DateTime now = new DateTime();
        ChannelBoxView box = new ChannelBoxView(activity);
        // The box takes its data from its tag. This channel's only show ended an hour ago, so
        // there is no current show and the progress bar stays hidden.
        box.setTag(channel(3, show(now.minusHours(2), now.minusHours(1))));
        strip.addView(box);
        // Idling the main looper runs the update the box posted.
        shadowOf(Looper.getMainLooper()).idle();
        View progress = box.findViewById(R.id.pb_item_channel_box_time);
        assertEquals(View.GONE, progress.getVisibility());
        // A second setTag with a running show makes the bar visible, so each new tag refreshes the
        // box.
        box.setTag(channel(3, show(now.minusMinutes(10), now.plusMinutes(20))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Taken off and put back before its shows came: it asks for them again.
        Channel first = channel(2);
        // Channel 2 is created with no shows, so the box has nothing to show until it requests
        // them.
        box.setTag(first);
        strip.removeView(box);
        // Removing the box and adding it back makes it request the shows again.
        strip.addView(box);
        TextView title = box.findViewById(R.id.tv_item_channel_box_show_title);
        // The wait ends once channel 2 has a current show and the box's title text matches that
        // show.
        Host.waitUntil(() -> ChannelController.getCurrentShow(first) != null
                && title.getText().toString().equals(ChannelController.getCurrentShow(first).formatTitle.content));
    }

    @Test
    public void anImageTargetMadeInCodeShowsItsImageOnTheLeft() {
        PicassoTopTextView text = new PicassoTopTextView(BaseApplication.Instance);
        // Calls the Picasso target callback directly, as if a 4 by 4 bitmap had arrived from the
        // network.
        text.onBitmapLoaded(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(text.getCompoundDrawables()[0]);
    }

    /**
     * Builds a channel named after its id that holds the given shows, which may be none.
     */
    private static Channel channel(int id, Show... shows) {
        Channel channel = new Channel();
        channel.id = id;
        channel.name = "Sender " + id;
        channel.addShows(Arrays.asList(shows));
        return channel;
    }

    /** The grid's row of show cells of that channel. */
    private static ViewGroup row(View view, Channel channel) {
        // Rows are matched by identity, so the tag must be the same Channel object; an equal copy
        // with the same id would not match.
        if (view.getTag() == channel) {
            return (ViewGroup) view;
        }
        // Searches depth first through the children. A view that is not a ViewGroup ends the loop
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup row = row(((ViewGroup) view).getChildAt(i), channel);
            if (row != null) {
                return row;
            }
        }
        // Null when no view in the tree carries the channel as its tag.
        return null;
    }

    @Test
    public void channelsAreOneByIdAndShowsByStartInASetAndNeitherEqualsNullOrAnotherType() {
        Channel first = new Channel();
        first.id = 3;
        Channel second = new Channel();
        second.id = 3;
        // Two Channel objects with the same id count as one in a HashSet, so equals and hashCode
        // follow the id.
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
        Show show = show(new DateTime(), new DateTime().plusHours(1));
        // A second show built with the same start and end collapses into the first one in the set.
        assertEquals(1, new HashSet<>(Arrays.asList(show, show(show.start, show.end))).size());
        // Comparing with null or with the other model type gives false rather than throwing.
        assertFalse(first.equals(null) || first.equals(show) || show.equals(null) || show.equals(first));
    }

    @Test
    public void aStreamUrlRequestIsNeverAnsweredWithOtherChannelsLinks() {
        Host.server();
        PreferencesManager preferences = PreferencesManager.getInstance();
        preferences.setSetting(Constants.SharedPrefAuthMsisdn, "491510000000");
        preferences.setSetting(Constants.ACCOUNT_EMAIL_PREF, "kunde@example.de");
        // In the home zone, as the stand-in reports it to the other tests, which share the cache.
        preferences.setSetting(Constants.HOME_ZONE_SHARED, true);
        Channel three = new Channel();
        three.id = 3;
        // The stand-in serves no channel 5, so it is never cached and its request loads the links.
        Channel five = new Channel();
        five.id = 5;
        // Channel 3's current links, which may be null, kept so that a newly loaded object can be
        // told apart from them.
        StreamingLink before = BulkContentController.getLinks(three);
        List<String> urls = new ArrayList<>();
        // Every URL the request answers with for channel 5 is collected here.
        BulkContentController.getStreamUrl(five, urls::add);
        // The load has answered once channel 3's link is a new one.
        Host.waitUntil(() -> BulkContentController.getLinks(three) != null && BulkContentController.getLinks(three) != before);
        // The load brought links for other channels, yet none of their URLs reached channel 5's
        // callback.
        assertEquals(Collections.emptyList(), urls);
    }

    /** Loads the EPG of the day as the screens do and waits for it on the main looper. */
    private static List<Channel> epg(DateTime day) {
        List<List<Channel>> result = new ArrayList<>();
        // Each emission is collected in the list, and only the first one is returned once the wait
        // sees it.
        ChannelController.getEpgData(day).subscribe(result::add);
        Host.waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    /** Half an hour before now, down to the full or half hour. */
    private static long windowStartOfToday() {
        // For example, at 14:47 this gives 14:17, which is rounded down to 14:00; at 15:05 it
        // gives 14:35, which is rounded down to 14:30.
        DateTime start = new DateTime().minusMinutes(30).withSecondOfMinute(0).withMillisOfSecond(0);
        return start.withMinuteOfHour(start.getMinuteOfHour() < 30 ? 0 : 30).getMillis();
    }

    private static long fiveAm(DateTime day) {
        // 05:00 on the given day's date, in that DateTime's time zone.
        return day.withTimeAtStartOfDay().withHourOfDay(5).getMillis();
    }

    private static Show last(Channel channel) {
        // Requires at least one show, because an empty list throws here.
        return channel.shows.get(channel.shows.size() - 1);
    }

    private static Show show(DateTime start, DateTime end) {
        Show show = new Show();
        show.start = start;
        show.end = end;
        // Every helper show belongs to channel 3 and has the title Nachrichten, which the store
        // test checks after the restore.
        show.channelId = 3;
        show.formatTitle = new Channel.FormatTitle();
        show.formatTitle.content = "Nachrichten";
        return show;
    }
}
