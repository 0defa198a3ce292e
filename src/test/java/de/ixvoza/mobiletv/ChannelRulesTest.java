package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.ChannelsStorage;
import de.ixvoza.mobiletv.managers.FavoriteManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.ChannelFav;
import de.ixvoza.mobiletv.model.Show;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        List<Long> starts = Arrays.asList(before, windowStartOfToday());
        DateTime tomorrow = new DateTime().plusDays(1);
        List<Channel> nextDay = epg(tomorrow);

        List<Integer> ids = new ArrayList<>();
        for (Channel channel : today) {
            ids.add(channel.id);
            assertTrue(starts.contains(channel.shows.get(0).getStartCut().getMillis()));
            assertEquals(fiveAm(tomorrow), last(channel).getEndCut().getMillis());
        }
        assertEquals(Arrays.asList(2, 3, 4, 6, 8, 9), ids);
        for (Channel channel : nextDay) {
            assertEquals(fiveAm(tomorrow), channel.shows.get(0).getStartCut().getMillis());
            assertEquals(fiveAm(tomorrow.plusDays(1)), last(channel).getEndCut().getMillis());
        }
        assertEquals(6, nextDay.size());
    }

    @Test
    public void theCurrentShowIsTheOneRunningNowAndTheFutureShowTheNextToStart() {
        DateTime now = new DateTime();
        Channel channel = new Channel();
        channel.id = 2;
        assertNull(ChannelController.getCurrentShow(channel));
        assertNull(ChannelController.getCurrentShow(null));

        Show ended = show(now.minusHours(2), now.minusMinutes(1));
        Show running = show(now.minusMinutes(1), now.plusMinutes(1));
        Show next = show(now.plusMinutes(1), now.plusHours(1));
        Show later = show(now.plusHours(1), now.plusHours(2));
        channel.addShows(Arrays.asList(ended, running, next, later));
        assertSame(running, ChannelController.getCurrentShow(channel));
        assertSame(next, ChannelController.getFutureShow(channel));
        assertTrue(ChannelController.isCurrentShow(running));
        assertTrue(!ChannelController.isCurrentShow(ended) && !ChannelController.isCurrentShow(next));

        channel.addShows(Collections.singletonList(ended));
        assertNull(ChannelController.getCurrentShow(channel));
        assertNull(ChannelController.getFutureShow(channel));
    }

    @Test
    public void newFavouritesComeFirst() {
        FavoriteManager favourites = FavoriteManager.getInstance();
        favourites.setFavorites(new ArrayList<>());
        for (int id : new int[] {2, 6, 8}) {
            Channel channel = new Channel();
            channel.id = id;
            channel.name = "Sender " + id;
            favourites.addFavorite(channel);
        }
        Channel six = new Channel();
        six.id = 6;
        assertEquals(1, favourites.getIndex(six));
        favourites.removeFavorite(six);

        List<Integer> ids = new ArrayList<>();
        for (ChannelFav favourite : favourites.getFavorites()) {
            ids.add(favourite.id);
        }
        assertEquals(Arrays.asList(8, 2), ids);
        assertTrue(!favourites.isFavorite(6) && favourites.isFavorite(2));
    }

    @Test
    public void storedChannelsComeBackWithTheirShowsAndNothingStoredIsAnError() {
        // The app's API classes, which the store uses, read the server's address when they load.
        Host.server();
        ChannelsStorage.restoreChannels().test().assertNoValues().assertError(Throwable.class);

        DateTime now = new DateTime().withMillisOfSecond(0);
        Channel channel = new Channel();
        channel.id = 3;
        channel.order = 2;
        Show running = show(now.minusMinutes(10), now.plusMinutes(20));
        // A show opened in its details dialog points back to its channel.
        running.channel = channel;
        channel.addShow(running);
        ChannelsStorage.storeChannels(Collections.singletonList(channel)).blockingAwait();

        List<Channel> restored = ChannelsStorage.restoreChannels().blockingGet();
        Show show = ChannelController.getCurrentShow(restored.get(0));
        assertEquals(Integer.valueOf(3), restored.get(0).id);
        assertEquals(now.getMillis(), show.end.getMillis() - 20 * 60000);
        assertEquals("Nachrichten", show.formatTitle.content);
    }

    /** Loads the EPG of the day as the screens do and waits for it on the main looper. */
    private static List<Channel> epg(DateTime day) {
        List<List<Channel>> result = new ArrayList<>();
        ChannelController.getEpgData(day).subscribe(result::add);
        Host.waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    /** Half an hour before now, down to the full or half hour. */
    private static long windowStartOfToday() {
        DateTime start = new DateTime().minusMinutes(30).withSecondOfMinute(0).withMillisOfSecond(0);
        return start.withMinuteOfHour(start.getMinuteOfHour() < 30 ? 0 : 30).getMillis();
    }

    private static long fiveAm(DateTime day) {
        return day.withTimeAtStartOfDay().withHourOfDay(5).getMillis();
    }

    private static Show last(Channel channel) {
        return channel.shows.get(channel.shows.size() - 1);
    }

    private static Show show(DateTime start, DateTime end) {
        Show show = new Show();
        show.start = start;
        show.end = end;
        show.channelId = 3;
        show.formatTitle = new Channel.FormatTitle();
        show.formatTitle.content = "Nachrichten";
        return show;
    }
}
