/*
 * Drives the app's screens end to end under Robolectric on a tall phone screen, while some tests
 * switch to a landscape tablet. Most tests start with home(): it logs in the preset account
 * through Host and waits until home's channel list has rows. From there they open screens through
 * Host.drawer and read what is on screen through Host.visibleTexts. The private helpers find
 * home's pages, rows and names, act on the favourites editor and the back button as a user would,
 * and read HH:mm spans from shown rows to compare with the clock. Each test starts with the
 * favourites and the editor flag reset, and tests that change the RxJava io scheduler or the event
 * bus undo it in finally.
 */
package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.activity.EditFavoritesActivity;
import de.ixvoza.mobiletv.activity.FullScreenWebViewActivity;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.activity.SplashActivity;
import de.ixvoza.mobiletv.adapter.BaseChannelListAdapter;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.event.ChannelsUpdated;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.fragment.BaseChannelFragment;
import de.ixvoza.mobiletv.fragment.EpgFragment;
import de.ixvoza.mobiletv.fragment.NowTVFragment;
import de.ixvoza.mobiletv.fragment.ShowDetailsDialogFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.fragment.WebViewFragment;
import de.ixvoza.mobiletv.fragment.home.HomeFragment;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramContentFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramFragment;
import de.ixvoza.mobiletv.managers.FavoriteManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.StringUtil;
import de.ixvoza.mobiletv.view.ShowCell;

import java.time.Duration;
import java.time.LocalTime;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home, favourites, now on TV, TV programme, Mediathek, back navigation, reminders, channel cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ChannelsTest {

    /** The channels of the preset account's packages "basis" and "kino", in their order. */
    private static final List<String> SUBSCRIBED = Arrays.asList("ERSTES PROGRAMM", "ZWEITES PROGRAMM",
            "REGIONAL NORD", "KINDERKANAL", "KINO EINS", "SERIEN PLUS");

    @Before
    public void noFavourites() {
        // The favourites and the editor flag live in process-wide objects that outlast a test.
        FavoriteManager.getInstance().setFavorites(new ArrayList<>());
        // The editor flag is a static on BaseApplication, so a value left by an earlier test would
        // change how home behaves.
        BaseApplication.EditFav = false;
    }

    @Test
    public void homeShowsTheSubscribedChannelsWithTheirCurrentShowAndAnEmptyFavouritesPage() {
        FragmentActivity main = home();
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 0 lists all channels and page 1 the favourites.
        assertEquals("ALLE SENDER", pager.getAdapter().getPageTitle(0));
        assertEquals("FAVORITEN", pager.getAdapter().getPageTitle(1));

        // Each channel gives three texts: its name, its show title and its time span. So channel
        // i's name is at index 3i and its span at 3i + 2.
        List<String> rows = rows(page(main, false));
        assertEquals(SUBSCRIBED.size() * 3, rows.size());
        for (int i = 0; i < SUBSCRIBED.size(); i++) {
            assertEquals(SUBSCRIBED.get(i), rows.get(3 * i));
            // The span is also the failure message, so a wrong time appears in the report.
            assertTrue(rows.get(3 * i + 2), isNow(rows.get(3 * i + 2)));
        }
        // With no favourites, the list on the favourites page is not shown.
        assertFalse(page(main, true).findViewById(R.id.channel_list).isShown());
    }

    @Test
    public void favouritesAreAddedRemovedReorderedAndSavedOrAborted() {
        FragmentActivity main = home();
        for (String name : Arrays.asList("ERSTES PROGRAMM", "KINDERKANAL", "KINO EINS")) {
            // Clicking the star on a row of the all-channels page makes that channel a favourite.
            row(page(main, false), name).findViewById(R.id.fav).performClick();
        }
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // New favourites come first, so the page shows the clicks in reverse order.
        assertEquals(Arrays.asList("KINO EINS", "KINDERKANAL", "ERSTES PROGRAMM"), names(page(main, true)));

        // Clicking the star on the favourites page removes that channel.
        row(page(main, true), "KINDERKANAL").findViewById(R.id.fav).performClick();
        assertEquals(Arrays.asList("KINO EINS", "ERSTES PROGRAMM"), names(page(main, true)));

        // Dragged and saved: the home list follows; dragged and aborted: it stays.
        ActivityController<EditFavoritesActivity> editor = editFavourites(main);
        // Dragging row 0 down over row 1 swaps KINO EINS and ERSTES PROGRAMM.
        drag(editor.get().findViewById(R.id.favorite_list), 0, 1);
        leave(editor, R.id.done);
        // Done saves the new order, and home's favourites page follows it.
        assertEquals(Arrays.asList("ERSTES PROGRAMM", "KINO EINS"), names(page(main, true)));

        editor = editFavourites(main);
        drag(editor.get().findViewById(R.id.favorite_list), 0, 1);
        leave(editor, R.id.cancel);
        pager.setCurrentItem(0);
        // Moving to the other page and back makes the favourites page show its list again, so an
        // aborted edit that had been kept would appear here.
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList("ERSTES PROGRAMM", "KINO EINS"), names(page(main, true)));
    }

    @Test
    public void aPageThePagerDestroysComesBackAndAClosedHomeRefreshesItsListNoMore() {
        FragmentActivity main = home();
        ViewPager pager = main.findViewById(R.id.pager);
        // Given its adapter again, the pager destroys both pages and builds them anew.
        pager.setAdapter(pager.getAdapter());
        assertEquals(2, pager.getAdapter().getCount());
        // The rebuilt all-channels page must fill again with three texts per subscribed channel.
        Host.waitUntil(() -> rows(page(main, false)).size() == SUBSCRIBED.size() * 3);
        assertNotNull(page(main, true));

        // A one-element array, so that the anonymous observer can count into it.
        int[] refreshes = {0};
        RecyclerView list = page(main, false).findViewById(R.id.channel_list);
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // Drawer entry 4 replaces home with the TV programme.
        Host.drawer(main, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Sixteen seconds of main-looper time pass, and the closed home's list must not be told of
        // any change in that time.
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void nowOnTvOpensTheFloatingPlayerWithTheCurrentShow() {
        FragmentActivity main = home();
        // The first channel's name, show title and span, read while home is still shown.
        List<String> firstRow = rows(page(main, false)).subList(0, 3);
        Host.drawer(main, 3);
        // Drawer entry 3 opens now on TV as the floating player, which on a phone is an
        // EpgPhoneFragment.
        Fragment now = main.getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer);
        assertTrue(now instanceof EpgPhoneFragment);
        Host.waitUntil(() -> now.getView().findViewById(R.id.epg_content).isShown());
        List<String> texts = Host.visibleTexts(Host.layout(main).findViewById(R.id.epg_content));
        // The first channel's show title and span must appear in the player's EPG. The channel
        // name is not compared.
        assertTrue(texts.toString(), texts.containsAll(firstRow.subList(1, 3)));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void nowOnTvOnATabletShowsTheChannelListToo() {
        FragmentActivity main = home();
        // Closed again at once, before it locks the drawer: that lock is dropped.
        Host.drawer(main, 3);
        back(main);
        // One second of looper time lets any delayed step of the first open run, which shows
        // whether it still locks the drawer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.drawer(main, 3);
        Fragment now = main.getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer);
        // On a tablet the floating player is a NowTVFragment.
        assertTrue(now instanceof NowTVFragment);
        Host.waitUntil(() -> now.getView().findViewById(R.id.content).isShown());
        // The list beside the player must show every subscribed channel.
        Host.waitUntil(() -> Host.visibleTexts(Host.layout(main).findViewById(R.id.tablet_jetzt_im_tv_list_container)).containsAll(SUBSCRIBED));
        List<String> info = Host.visibleTexts(now.getView().findViewById(R.id.channel_info_container));
        // The second text in the info header is the current show's span, which must include now.
        assertTrue(info.toString(), info.size() >= 2 && isNow(info.get(1)));

        // The shown channel's programme ends with its current show, which has no description: the
        // next update shows no next show in its row and no more-info text in the header.
        RecyclerView rows = main.findViewById(R.id.epg_list);
        // getItem(0) is the channel object the adapter draws from, so changing its shows changes
        // what the next update draws.
        Channel first = ((BaseChannelListAdapter) rows.getAdapter()).getItem(0);
        Show current = ChannelController.getCurrentShow(first);
        // Removes every show that starts after the current one, so the channel has no next show.
        first.shows.removeIf(show -> show.start.isAfter(current.start));
        current.description = null;
        // Fifteen seconds of looper time let the periodic update redraw the row and the header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TextView next = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_future_show_title);
        assertEquals("", next.getText().toString());
        assertEquals("", ((TextView) now.getView().findViewById(R.id.txt_more_info)).getText().toString());
    }

    @Test
    public void tvProgrammeShowsTheDayPerChannelReloadsAnotherDayAndOpensAShow() {
        FragmentActivity main = home();
        Host.drawer(main, 4);
        // The TV programme is held under the Content tag.
        TVProgramFragment programme = (TVProgramFragment) main.getSupportFragmentManager().findFragmentByTag(Tags.Content);
        ListView shows = programmePage(main);
        ViewPager pager = programme.getView().findViewById(R.id.pager_tv_program);
        // Page titles are compared upper-cased, the same way home shows the names.
        assertEquals(SUBSCRIBED.get(0), pager.getAdapter().getPageTitle(0).toString().toUpperCase());
        assertEquals(SUBSCRIBED.size(), pager.getAdapter().getCount());
        // Today: from the show running now on, until 05:00 the next morning.
        assertTrue(isNow(time(shows, 0)));
        assertTrue(spansFive(time(shows, shows.getCount() - 1)));

        LinearLayout days = programme.getView().findViewById(R.id.day_selector_layout);
        // Day button 1 chooses tomorrow.
        days.getChildAt(1).performClick();
        // Tomorrow: from the show running at 05:00 on.
        Host.waitUntil(() -> spansFive(time(programmePage(main), 0)));
        // The list is looked up again because the pager may show a new list for the new day.
        shows = programmePage(main);

        // The title of the third row is read before the click, which then opens that show's
        // details.
        String title = ((TextView) shows.getChildAt(2).findViewById(R.id.txt_epg_item_title)).getText().toString();
        shows.performItemClick(shows.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment details = main.getSupportFragmentManager().findFragmentByTag(Tags.ShowDetails);
        // On a phone the details open as an EpgPhoneFragment under the ShowDetails tag.
        assertTrue(details instanceof EpgPhoneFragment);
        Host.waitUntil(() -> Host.visibleTexts(Host.layout(main).findViewById(R.id.epg_content)).contains(title));

        // Home again: none of the programme's pages stay behind.
        back(main);
        // Drawer entry 1 returns home.
        Host.drawer(main, 1);
        // No TVProgramContentFragment may stay in the fragment manager after leaving the
        // programme.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(page -> page instanceof TVProgramContentFragment));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tvProgrammeOnATabletShowsTheShowsAsCellsOfTheGrid() {
        FragmentActivity main = home();
        Host.drawer(main, 4);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(Tags.Content) instanceof EpgFragment);
        List<ShowCell> cells = new ArrayList<>();
        // collect appends into cells on each poll, so the wait stops at the first poll that finds
        // any cell.
        Host.waitUntil(() -> !collect(main.findViewById(R.id.epg_content), cells).isEmpty());
        ShowCell cell = cells.get(1);
        // The first line of a cell's text is the show title, which the dialog must repeat.
        String title = cell.getText().toString().split("\n")[0];
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(Tags.ShowDetailsDialog);
        // On a tablet, clicking a cell opens ShowDetailsDialogFragment rather than a full-screen
        // page.
        assertTrue(dialog instanceof ShowDetailsDialogFragment);
        assertTrue(Host.visibleTexts(dialog.getView()).contains(title));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tvProgrammeOnATabletShowsNoDayChosenBeforeTheLast() {
        FragmentActivity main = home();
        Host.drawer(main, 4);
        Host.waitUntil(() -> main.findViewById(R.id.epg_content).isShown());
        ViewGroup days = main.findViewById(R.id.day_selector);
        // BaseChannelFragment.channels is static. Its current list is kept so that the loop below
        // can tell when a new list has been set.
        List<Channel> shown = BaseChannelFragment.channels;
        // Tomorrow's channels have come, but are not yet handled, when today is chosen again.
        TestScheduler io = new TestScheduler();
        // From here on, io work runs only when triggerActions is called, so tomorrow's load can be
        // finished before today is chosen.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            days.getChildAt(1).performClick();
            // Finishes tomorrow's load. Its result is now waiting for the main looper but has not
            // been handled.
            io.triggerActions();
            days.getChildAt(0).performClick();
            // Runs main-looper tasks one at a time until the shown list changes or no task is
            // left.
            while (BaseChannelFragment.channels == shown && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        } finally {
            // A null handler restores RxJava's own io scheduler for later tests.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        long tomorrowAtFive = new DateTime().plusDays(1).withTimeAtStartOfDay().withHourOfDay(5).getMillis();
        // A first show that starts before 05:00 tomorrow means today's list is shown, not the late
        // result for tomorrow.
        assertTrue(BaseChannelFragment.channels.get(0).shows.get(0).getStartCut().getMillis() < tomorrowAtFive);
    }

    @Test
    public void screensLeftWithTheAppLoadAgainOnReturnAndKeepTheirState() {
        FragmentActivity main = home();
        // The Mediathek stays in the back stack without its view. The programme is left before the
        // main looper runs again, so while it loads.
        Host.drawer(main, 7);
        Host.drawer(main, 1);
        ((LinearLayout) main.findViewById(R.id.menuLL)).getChildAt(4).performClick();
        // Commits the pending fragment change at once, so the programme is in place while its data
        // still loads.
        main.getSupportFragmentManager().executePendingTransactions();
        Bundle state = leaveAndReturn(main);
        // After the return, the programme's page has loaded more than two rows.
        assertTrue(programmePage(main).getCount() > 2);
        // Started again from the saved state, the app has the Mediathek in its back stack.
        FragmentActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        // One back-stack entry, the Mediathek's, is restored.
        assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void mediathekOpensTheWebPageAndAVideoLinkFullScreen() {
        FragmentActivity main = home();
        Host.drawer(main, 7);
        Fragment mediathek = main.getSupportFragmentManager().findFragmentByTag(Tags.Content);
        assertTrue(mediathek instanceof WebViewFragment);
        WebView web = (WebView) mediathek.getView();
        // The Mediathek's WebView loads its start page at once.
        assertEquals("https://media-library.example/de/", shadowOf(web).getLastLoadedUrl());

        // This mapping lets the file extension of the link be recognised as video.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        String video = "https://media-library.example/de/clip.mp4";
        // True means the WebView does not load the video link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, video));
        // The video opens in FullScreenWebViewActivity, which loads the same URL.
        Activity full = Host.next(main);
        assertTrue(full instanceof FullScreenWebViewActivity);
        assertEquals(video, shadowOf((WebView) full.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backClosesTheOverlayThenReturnsHomeAndTwoPressesExit() {
        FragmentActivity main = home();
        Host.drawer(main, 4);
        Host.drawer(main, 3);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer));

        // The first back press closes the floating player and leaves the TV programme as the
        // content.
        back(main);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(Tags.Content) instanceof TVProgramFragment);
        // The second back press returns home.
        back(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(Tags.Content) instanceof HomeFragment);
        back(main);
        // At home, the first back press only shows a toast and the activity stays open.
        assertEquals(main.getString(R.string.back_button_once), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        // A second back press at home finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aReminderInTheStartIntentOpensItsChannel() {
        // No decoder here: the stream the app opens gets ten minutes of media, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Channel 8 is in a subscribed package, so its reminder can open the player.
        FragmentActivity main = startedByReminder(8, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer) != null);
        Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(Tags.Player) != null);
        Fragment player = main.getSupportFragmentManager().findFragmentByTag(Tags.Player);
        // The player's arguments hold the reminder's channel, 8.
        assertEquals(Integer.valueOf(8), ((Channel) player.getArguments().getSerializable(Channel.class.getName())).id);
        // The reminder extra is removed from the intent once it has been handled, so it cannot act
        // a second time.
        assertFalse(main.getIntent().hasExtra(ReminderEvent.class.getName()));
    }

    @Test
    public void aReminderNavigatesOnceThoughTheChannelsAreRefreshedAgain() {
        List<Object> events = new ArrayList<>();
        // Records both event types in the order they arrive, so navigations can be counted against
        // refreshes.
        Object listener = new Object() {
            @Subscribe
            public void navigated(NavigateCommand command) {
                events.add(command);
            }

            @Subscribe
            public void refreshed(ChannelsUpdated update) {
                events.add(update);
            }
        };
        // The bus is process-wide, so the listener is always unregistered in finally.
        BaseApplication.EventBus.register(listener);
        try {
            startedByReminder(8, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Host.waitUntil(() -> events.stream().anyMatch(NavigateCommand.class::isInstance));
            // The next refresh is due three minutes later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            // Two ChannelsUpdated events are the first load and the refresh three minutes later.
            Host.waitUntil(() -> events.stream().filter(ChannelsUpdated.class::isInstance).count() == 2);
            // The second refresh must not repeat the reminder's navigation.
            assertEquals(1, events.stream().filter(NavigateCommand.class::isInstance).count());
        } finally {
            BaseApplication.EventBus.unregister(listener);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void aReminderForAChannelOutsideThePackagesSelectsNoneOnATabletAndPlayStartsNothing() {
        // Channel 10 is in the package "sport", which the preset account lacks.
        FragmentActivity main = startedByReminder(10, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer) != null);
        Fragment now = main.getSupportFragmentManager().findFragmentByTag(Tags.FloatingPlayer);
        Host.waitUntil(() -> now.getView().findViewById(R.id.content).isShown());
        // The play button is pressed while no subscribed channel is selected.
        now.getView().findViewById(R.id.btn_epg_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No player fragment is created for a channel outside the account's packages.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(Tags.Player));
    }

    /** Starts the app with a stored login, as a reminder for the channel does. */
    private static FragmentActivity startedByReminder(int channelId, int isShow) {
        ReminderEvent reminder = new ReminderEvent();
        reminder.isShow = isShow;
        reminder.channelId = channelId;
        Host.server();
        PreferencesManager preferences = PreferencesManager.getInstance();
        // A stored authorization and email make the app start as if the account were already
        // logged in.
        preferences.setSetting(Constants.LOGIN_AUTH_PREF, StringUtil.makeAuthorizationValue("kunde@example.de:geheim12"));
        preferences.setSetting(Constants.ACCOUNT_EMAIL_PREF, "kunde@example.de");
        // The reminder travels as an extra under its class name, which MainActivity removes once
        // it has handled it.
        Intent start = new Intent(BaseApplication.Instance, SplashActivity.class).putExtra(ReminderEvent.class.getName(), reminder);
        return (FragmentActivity) Host.next(Robolectric.buildActivity(SplashActivity.class, start).setup().get());
    }

    @Test
    public void homeStoresItsChannelsAndRestoresThemWhenItOpensAgain() {
        FragmentActivity main = home();
        List<String> before = rows(page(main, false));
        Host.drawer(main, 4);
        Host.drawer(main, 1);
        // No update is due for three minutes: the rows come from the store.
        Host.waitUntil(() -> listed(main));
        // The restored rows match the rows shown before, text for text.
        assertEquals(before, rows(page(main, false)));
    }

    /** Logs in with the preset account and waits for home's first channel update. */
    private static FragmentActivity home() {
        FragmentActivity main = (FragmentActivity) Host.mainScreen("kunde@example.de", "geheim12");
        // Two seconds of main-looper time pass before polling for the first rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitUntil(() -> listed(main));
        return main;
    }

    private static boolean listed(FragmentActivity main) {
        RecyclerView list = main.findViewById(R.id.channel_list);
        // The list, its adapter and its items may not exist yet, so each is checked before the
        // count.
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }


    /** The user leaves the app, which saves its state, and comes back to it. */
    private static Bundle leaveAndReturn(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Bundle state = new Bundle();
        // Pause and stop come before the state is saved, the order Android follows when an app
        // goes to the background.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnSaveInstanceState(activity, state);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        // As on a device, the fragments resume after the activity.
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
        return state;
    }

    private static void back(Activity main) {
        main.onBackPressed();
        // Idling lets the fragment transactions triggered by back run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of home's page with all channels or with the favourites. */
    private static View page(FragmentActivity main, boolean favourites) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(Tags.Content);
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            // Home's two pages are child fragments, told apart by their FAVOURITE_EXTRA argument.
            if (page.requireArguments().getBoolean("FAVOURITE_EXTRA") == favourites) {
                Host.layout(main);
                return page.getView();
            }
        }
        // Fails the test when home has neither page.
        throw new AssertionError("no page");
    }

    /** Name, show title and show time of each shown row. */
    private static List<String> rows(View page) {
        return Host.visibleTexts(page.findViewById(R.id.channel_list));
    }

    private static List<String> names(View page) {
        List<String> names = new ArrayList<>();
        RecyclerView list = page.findViewById(R.id.channel_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Hidden rows are skipped, and each row's first visible text is the channel name.
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(Host.visibleTexts(list.getChildAt(i)).get(0));
            }
        }
        return names;
    }

    private static View row(View page, String name) {
        RecyclerView list = page.findViewById(R.id.channel_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out at the moment are searched, so the named channel must be on
            // screen.
            if (Host.visibleTexts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /** Opens the editor as a user does: the edit button over the favourites page. */
    private static ActivityController<EditFavoritesActivity> editFavourites(FragmentActivity main) {
        View edit = main.findViewById(R.id.ib_action_bar_edit_favorites);
        // The edit button must be visible, as it is for a user over the favourites page.
        assertTrue(edit.isShown());
        edit.performClick();
        // Robolectric records the started intent without opening it, so the editor is built here
        // from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditFavoritesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EditFavoritesActivity> editor = Robolectric.buildActivity(EditFavoritesActivity.class, intent).setup();
        Host.layout(editor.get());
        return editor;
    }

    /** Clicks the editor's button, which finishes it, and ends it as the system then does. */
    private static void leave(ActivityController<EditFavoritesActivity> editor, int button) {
        editor.get().findViewById(button).performClick();
        // The button itself must finish the editor.
        assertTrue(editor.get().isFinishing());
        // Runs the rest of the lifecycle, which Robolectric does not run on its own after finish.
        editor.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the handle of row from and drags it down over row to. */
    private static void drag(RecyclerView list, int from, int to) {
        View item = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = item.findViewById(R.id.handle);
        // Touches the centre of the handle horizontally and the centre of the row vertically.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // For example, with 100-pixel rows, dragging from 0 to 1 starts at y 50 and moves 150
        // pixels, ending at 200, the bottom edge of row 1.
        float dy = (to - from) * item.getHeight() + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves, each a quarter of the way, lead to the up event, so the list sees a gradual
        // drag rather than a jump.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 5, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the TV programme page shown, once it holds shows. */
    private static ListView programmePage(FragmentActivity main) {
        ViewPager pager = main.findViewById(R.id.pager_tv_program);
        // The pager is null until the programme exists, and the wait also asks for more than two
        // rows, so a half-built list does not end it.
        Host.waitUntil(() -> {
            Host.layout(main);
            ListView list = pager == null ? null : pager.findViewById(R.id.list_tv_program);
            return list != null && list.isShown() && list.getChildCount() > 2;
        });
        return pager.findViewById(R.id.list_tv_program);
    }

    private static String time(ListView shows, int position) {
        // Scrolling the position into view and laying out makes its row a child, at the index of
        // its position minus the first visible position.
        shows.setSelection(position);
        Host.layout((Activity) shows.getContext());
        View row = shows.getChildAt(position - shows.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.txt_progress)).getText().toString();
    }

    /** Whether "HH:mm - HH:mm" spans now, give or take the minute since the data came. */
    private static boolean isNow(String span) {
        String[] times = span.split(" - ");
        LocalTime start = LocalTime.parse(times[0]);
        // One minute is added to the end because of the time that may pass after the data arrives.
        // A span past midnight, such as 23:30 - 00:15, counts when now is after its start or
        // before its end.
        LocalTime end = LocalTime.parse(times[1]).plusMinutes(1);
        LocalTime now = LocalTime.now();
        return start.isBefore(end) ? !now.isBefore(start) && now.isBefore(end) : !now.isBefore(start) || now.isBefore(end);
    }

    /** Whether "HH:mm - HH:mm" spans 05:00, where the programme's day ends. */
    private static boolean spansFive(String span) {
        String[] times = span.split(" - ");
        // Comparing the strings works because both times are zero-padded HH:mm. For example, 04:30
        // - 05:15 spans 05:00, and so does 05:00 - 06:00.
        return times[0].compareTo("05:00") <= 0 && times[1].compareTo("05:00") >= 0;
    }

    private static List<ShowCell> collect(View view, List<ShowCell> cells) {
        // A ShowCell is collected without looking into its children; other view groups are
        // searched depth first.
        if (view instanceof ShowCell) {
            cells.add((ShowCell) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
        return cells;
    }
}
