/*
 * End-to-end playback and recording tests on Robolectric against StandInServer. Each test logs in
 * through Host.mainScreen(), often with an account made by register(), and drives the real screens
 * with clicks, touches and lifecycle calls. It then checks the media player, the server's
 * recordings and the local database. media() records every ShadowMediaPlayer the app creates, and
 * current(), playing() and url() read the newest one. Host.waitUntil() waits for answers from io
 * threads, while later() moves the main looper's clock for delayed work. The helpers add(),
 * recordings(), recording(), show() and link() read and write server data directly through
 * SmwApiManager.
 */
package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.common.collect.ImmutableMap;

import de.ixvoza.mobiletv.activity.RecordingsActivity;
import de.ixvoza.mobiletv.adapter.HomeChannelListAdapter;
import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.broadcast.ConnectivityReceiver;
import de.ixvoza.mobiletv.controller.BulkContentController;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.fragment.PlayerFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.model.StreamingLink;
import de.ixvoza.mobiletv.model.db.AppDatabase;
import de.ixvoza.mobiletv.model.db.RecordingDao;
import de.ixvoza.mobiletv.model.smw.Recording;
import de.ixvoza.mobiletv.model.smw.RecordingsResponse;
import de.ixvoza.mobiletv.util.StringUtil;
import de.ixvoza.mobiletv.widget.VideoView;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Filled by the create listener in creation order and never cleared within a test. The last
     * element is therefore the player in use, and the size counts every player opened.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void media() {
        // No decoder here: each stream the app opens gets ten minutes of media, prepared at once.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @Test
    public void tappingAChannelPlaysItsLinkWithControlsTimeShiftAndFloatingPlayer() {
        // The registered email is logged in here, and the same address selects the expected stream
        // link.
        FragmentActivity main = (FragmentActivity) Host.mainScreen(register("live@example.de"), "geheim12");
        // A channel with time shift whose current show grants every right.
        Channel channel = homeChannel(main, candidate -> candidate.timeshift && ChannelController.getCurrentShow(candidate).usageRights.matches("1+"));
        // The current show is read before tapping, so its start fixes the restart URL built
        // further on.
        Show show = ChannelController.getCurrentShow(channel);
        // The expected live URL is the one the server lists for this account and channel, with no
        // time-shift parameters.
        String link = link("live@example.de", channel.id);
        View controls = tap(main, channel);
        assertEquals(link, url());
        assertEquals(View.VISIBLE, controls.findViewById(R.id.rl_player_controls_parent).getVisibility());

        click(controls, R.id.iv_player_controls_mute);
        // Mute sets the player's left volume to 0, and a second press sets it back to 1.
        assertEquals(0f, current().getLeftVolume(), 0f);
        click(controls, R.id.iv_player_controls_mute);
        assertEquals(1f, current().getLeftVolume(), 0f);

        // Pause keeps the position; play goes on from it in the time-shifted stream.
        click(controls, R.id.stop_pause_button);
        // Pausing ends the media player rather than pausing it. Playing again opens a new player,
        // so url() reads the new one.
        assertEquals(ShadowMediaPlayer.State.END, current().getState());
        click(controls, R.id.stop_pause_button);
        Host.waitUntil(this::playing);
        // The new URL is the live link with a DVR start time appended, continuing from the paused
        // position.
        assertTrue(url().startsWith(link + "&DVR&plstart="));

        // Instant restart plays the show from its start; forward and rewind move by 15 s.
        String start = link + "&DVR&plstart=" + show.start.withZone(DateTimeZone.UTC).toString("yyyyMMddHHmmss");
        // The restart URL carries the show start in UTC as yyyyMMddHHmmss. For example, a show at
        // 20:00 UTC on 1 January 2020 gives plstart=20200101200000.
        click(controls, R.id.iv_player_replay);
        assertEquals(start, url());
        // The seek buttons are driven by touch(), a down and an up with an idle between, rather
        // than by click().
        touch(controls.findViewById(R.id.iv_player_fast_forward));
        // The expected URL comes from FeatureTagController.getStreamUrlForTime(), so the test
        // follows its formatting for the start plus 15 s.
        assertEquals(FeatureTagController.getStreamUrlForTime(link, show.start.plusSeconds(15)), url());
        touch(controls.findViewById(R.id.iv_player_fast_rewind));
        // Rewinding 15 s from the start plus 15 s lands on the show start again, giving the same
        // URL as the restart.
        assertEquals(start, url());
        click(controls, R.id.iv_back_to_live);
        Host.waitUntil(this::playing);
        // Back to live drops the DVR parameters and returns to the plain link.
        assertEquals(link, url());

        // Full screen: the button asks for landscape, the turned phone shows the player full screen.
        PlayerFragment player = (PlayerFragment) fragment(main, Tags.Player);
        // The button only requests landscape. turn() then delivers the landscape configuration,
        // and the fragment taken before the click reports full screen.
        click(controls, R.id.iv_player_controls_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        turn(main, "land");
        assertTrue(player.isFullScreen());

        // The channel strip shows in full screen: the next box plays the next channel, then back.
        int box = selectedBox(controls);
        // The playing channel's box is found first. Its left neighbour is used, or its right
        // neighbour when it is box 0, so box 0 gives box 1. The old controls' progress bar is kept
        // for the check after the switch.
        ProgressBar replaced = controls.findViewById(R.id.pb_player_controls);
        controls = switchChannel(main, controls, box > 0 ? box - 1 : box + 1);
        // The replaced controls no longer track the time: their live edge stays where it was.
        int liveEdge = replaced.getSecondaryProgress();
        // Waits past 1.1 s of System.currentTimeMillis() and then 10 s of looper time. A timer
        // still updating the replaced bar would have moved its secondary progress by then.
        long second = System.currentTimeMillis() + 1100;
        Host.waitUntil(() -> System.currentTimeMillis() > second);
        later(10000);
        assertEquals(liveEdge, replaced.getSecondaryProgress());
        // Switching back to the original box restores the first channel's live link.
        controls = switchChannel(main, controls, box);
        assertEquals(link, url());
        // The switch replaced the fragments, so the player is looked up again before leaving full
        // screen.
        player = (PlayerFragment) fragment(main, Tags.Player);
        click(controls, R.id.iv_player_controls_fullscreen);
        turn(main, "port");
        assertFalse(player.isFullScreen());

        // Minimized into the floating player, then closed.
        click(controls, R.id.minimize);
        // Gives the minimize step 300 ms of looper time before the flag is read.
        later(300);
        assertTrue(BaseApplication.PlayerMinimized);
        main.onBackPressed();
        // Back closes the floating player. The wait needs both fragments gone, and after that the
        // last media player must be ended.
        Host.waitUntil(() -> fragment(main, Tags.FloatingPlayer) == null && fragment(main, Tags.Player) == null);
        assertEquals(ShadowMediaPlayer.State.END, current().getState());
    }

    @Test
    public void withoutTimeShiftTheControlsStayOffAndTheButtonStopsAndRestartsLive() {
        FragmentActivity main = (FragmentActivity) Host.mainScreen("kunde@example.de", "geheim12");
        // Any channel without time shift; tap() returns its controls once it plays.
        Channel channel = homeChannel(main, candidate -> !candidate.timeshift);
        View controls = tap(main, channel);
        // None of the four time-shift buttons is shown, not even as INVISIBLE.
        for (int id : new int[] {R.id.iv_player_replay, R.id.iv_player_fast_rewind, R.id.iv_player_fast_forward, R.id.iv_back_to_live}) {
            assertEquals(View.GONE, controls.findViewById(id).getVisibility());
        }
        click(controls, R.id.stop_pause_button);
        // Stop ends the player. Pressing again opens a new one on the plain live link, with no DVR
        // start.
        assertEquals(ShadowMediaPlayer.State.END, current().getState());
        click(controls, R.id.stop_pause_button);
        Host.waitUntil(this::playing);
        assertEquals(link("kunde@example.de", channel.id), url());
    }

    @Test
    public void theRecordButtonOfAShowsInfoAddsTheRecordingAndRemovesItAgain() {
        FragmentActivity main = (FragmentActivity) Host.mainScreen(register("record@example.de"), "geheim12");
        // A recorded channel whose current show has every right set, so the record button is
        // offered.
        Channel channel = homeChannel(main, candidate -> candidate.recorded && ChannelController.getCurrentShow(candidate).usageRights.matches("1+"));
        tap(main, channel);
        // The start in UTC as yyyyMMdd-HHmmss, for example 20200101-200000, is the form the local
        // table is searched by.
        String start = ChannelController.getCurrentShow(channel).start.withZone(DateTimeZone.UTC).toString("yyyyMMdd-HHmmss");
        TextView record = main.findViewById(R.id.recordTv);
        // The label reads record once the show's recording state has loaded.
        Host.waitUntil(() -> record.getText().toString().equals(main.getString(R.string.record)));
        RecordingDao dao = AppDatabase.getInstance(main).recordingEntityDao();

        record.performClick();
        // The label turns to remove_recording when the add has finished.
        Host.waitUntil(() -> record.getText().toString().equals(main.getString(R.string.remove_recording)));
        List<Recording> recordings = recordings("record@example.de").recordings;
        assertEquals(1, recordings.size());
        assertEquals(channel.id.intValue(), recordings.get(0).channelId);
        // The local row for this channel and start carries the id of the server's only recording.
        assertEquals(recordings.get(0).id, dao.findByChannelIdAndStartTime(channel.id, start).subscribeOn(Schedulers.io()).blockingGet().recordingId);

        // Leaving and returning, plus 1 s of looper time, so the removal is tried on the restarted
        // activity.
        leaveAndReturn(main);
        later(1000);
        record.performClick();
        Host.waitUntil(() -> record.getText().toString().equals(main.getString(R.string.record)));
        assertTrue(recordings("record@example.de").recordings.isEmpty());
        // No local row keeps the removed recording's id.
        assertTrue(dao.getAll().subscribeOn(Schedulers.io()).blockingGet().stream().noneMatch(row -> row.recordingId == recordings.get(0).id));

        // Recorded, removed and recorded again without leaving: one message for each.
        int toasts = ShadowToast.shownToastCount();
        // Each click waits for the label that follows it: remove, then record, then remove. One
        // toast per click gives three.
        for (int text : new int[] {R.string.remove_recording, R.string.record, R.string.remove_recording}) {
            record.performClick();
            Host.waitUntil(() -> record.getText().toString().equals(main.getString(text)));
        }
        assertEquals(toasts + 3, ShadowToast.shownToastCount());

        // The screen goes off and comes on after the loaded programme's last show; played again,
        // the channel has no show to record.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast removes the player fragment before the clock is moved.
        Host.waitUntil(() -> fragment(main, Tags.Player) == null);
        // Joda's clock runs 2 * 24 * 3600000 ms, that is 48 hours, ahead. The finally block sets
        // it back even if the click throws.
        DateTimeUtils.setCurrentMillisOffset(2 * 24 * 3600000L);
        try {
            main.findViewById(R.id.btn_epg_play).performClick();
            // Idles once while the clock is still shifted, so the work the play button posted sees
            // the later time.
            Host.waitUntil(() -> true);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        // With no current show the record button is GONE, not merely disabled.
        assertEquals(View.GONE, record.getVisibility());
    }

    @Test
    public void theRecordingsScreenListsNewestFirstPlaysDeletesAndTellsWhyOneMayNotPlay() {
        String email = register("screen@example.de");
        // Every show is picked relative to this instant. Three end within the last 24 h, and the
        // waiting one starts now or later.
        long now = System.currentTimeMillis();
        // Recorded in this order; outside the home network the third may not play.
        Show open = show(now - 24 * 3600000L, now, "1+");
        Show other = show(now - 24 * 3600000L, now, "1+", open);
        Show homeOnly = show(now - 24 * 3600000L, now, "0110011000000000", open, other);
        // Each call excludes the titles already picked, so every row has a distinct title to
        // compare by.
        Show waiting = show(now, now + 24 * 3600000L, "1+", open, other, homeOnly);
        // The quota header should show the sum of the four lengths in minutes.
        int minutes = 0;
        for (Show show : new Show[] {open, other, homeOnly, waiting}) {
            minutes += show.getLengthInMinutes();
            // add() asserts status 200, so a refused addition fails right here.
            add(email, show);
        }
        // StandInServer answers as outside the home zone for the rest of the test, and the finally
        // block restores it.
        Host.server().setHomeZone(false);
        try {
            // 5 rows: the quota header plus the four recordings.
            FragmentActivity screen = recordingsScreen(email, 5);
            RecyclerView list = screen.findViewById(R.id.recycler);
            // Newest first is the reverse of the order added. The children are therefore header 0,
            // waiting 1, homeOnly 2, other 3 and open 4.
            assertEquals(Arrays.asList(minutes + " von 600 Minuten belegt", waiting.formatTitle.content,
                    homeOnly.formatTitle.content, other.formatTitle.content, open.formatTitle.content), rows(list));
            // The quota header starts below the action bar.
            View bar = screen.findViewById(androidx.appcompat.R.id.action_bar);
            // The first row's top, in window coordinates, must lie at or below the action bar's
            // bottom edge.
            assertTrue(top(list.getChildAt(0)) >= top(bar) + bar.getHeight());

            // The available one plays: pause, play, forward 15 s, back 5 s, from the start, mute.
            list.getChildAt(4).performClick();
            // The player must open exactly the stream the server lists for that recording.
            Host.waitUntil(() -> playing() && url().equals(recording(email, open).recordingData.streamUrl));
            View player = screen.findViewById(R.id.playerContainer);
            VideoView video = player.findViewById(R.id.videoView);
            click(player, R.id.playPauseIv);
            assertEquals(ShadowMediaPlayer.State.PAUSED, current().getState());
            click(player, R.id.playPauseIv);
            assertEquals(ShadowMediaPlayer.State.STARTED, current().getState());
            // With p as the position read here: forward gives p + 15000, back 5 s gives p + 10000,
            // and replay gives 0.
            long position = video.getCurrentPosition();
            click(player, R.id.fastForwardIv);
            assertEquals(position + 15000, video.getCurrentPosition());
            click(player, R.id.fastRewindIv);
            assertEquals(position + 10000, video.getCurrentPosition());
            click(player, R.id.replayIv);
            assertEquals(0, video.getCurrentPosition());
            click(player, R.id.muteIv);
            assertEquals(0f, current().getLeftVolume(), 0f);
            screen.onBackPressed();
            // Back closes the player, and the wait ends when its media player is ended.
            Host.waitUntil(() -> current().getState() == ShadowMediaPlayer.State.END);

            // The next one tapped opens one player, with its own stream; back returns to the list.
            list.getChildAt(3).performClick();
            Host.waitUntil(() -> playing() && url().equals(recording(email, other).recordingData.streamUrl));
            screen.onBackPressed();
            Host.waitUntil(() -> true);
            // After back, nothing is left in the player container; only this one player was opened
            // for the row.
            assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.playerContainer));

            // Removed from its player after the app was left and resumed: the player closes, the list drops it.
            list.getChildAt(3).performClick();
            // Child 3 is still other at this point.
            Host.waitUntil(this::playing);
            // The removal is made after a leave and return, so it runs on the restarted screen.
            leaveAndReturn(screen);
            // Confirming the dialog removes the recording. The adapter drops to 4 items, the
            // server no longer lists it, and the player container is empty.
            click(player, R.id.removeRecordingIv);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.waitUntil(() -> list.getAdapter().getItemCount() == 4);
            assertNull(recording(email, other));
            assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.playerContainer));

            // The one not allowed here tells why.
            list.getChildAt(2).performClick();
            // With other gone, child 2 is homeOnly. Outside the home zone its rights refuse play,
            // and a toast gives the reason.
            Host.waitUntil(() -> true);
            assertEquals(screen.getString(R.string.RECORDING_NOT_ALLOWED_FOR_LOCATION), ShadowToast.getTextOfLatestToast());

            // The waiting one offers deletion: gone from the server and the list.
            list.getChildAt(1).performClick();
            // Child 1 is waiting, which has not aired yet; tapping it opens a confirmation dialog
            // instead of a player.
            Host.waitUntil(() -> true);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.waitUntil(() -> list.getAdapter().getItemCount() == 3);
            assertNull(recording(email, waiting));
            // 100 ms of looper time lets the header rebind with the new total, which is the
            // original minutes minus the two removed lengths.
            later(100);
            assertEquals(Arrays.asList((minutes - other.getLengthInMinutes() - waiting.getLengthInMinutes()) + " von 600 Minuten belegt",
                    homeOnly.formatTitle.content, open.formatTitle.content), rows(list));
        } finally {
            Host.server().setHomeZone(true);
        }
    }

    @Test
    public void recordingsMadeWeeksApartAreListedNewestFirst() {
        String email = register("weeks@example.de");
        long now = System.currentTimeMillis();
        // Two separate windows: old lies in the one-day window from 30 to 29 days back, and recent
        // lies within the last day.
        Show old = show(now - 30 * 24 * 3600000L, now - 29 * 24 * 3600000L, "1+");
        Show recent = show(now - 24 * 3600000L, now, "1+", old);
        // While set to 29, StandInServer dates additions 29 days back. The finally block resets it
        // to 0, so the next add is dated today.
        Host.server().setRecordingDaysAgo(29);
        try {
            add(email, old);
        } finally {
            Host.server().setRecordingDaysAgo(0);
        }
        add(email, recent);
        RecyclerView list = recordingsScreen(email, 3).findViewById(R.id.recycler);
        // subList(1, 3) skips the quota header and keeps the two titles, newest first.
        assertEquals(Arrays.asList(recent.formatTitle.content, old.formatTitle.content), rows(list).subList(1, 3));
    }

    @Test
    public void recordingsLeftDuringTheFirstLoadAreListedOnReturn() {
        String email = register("return@example.de");
        long now = System.currentTimeMillis();
        // One recording exists before the screen opens, so the list should reach the header plus
        // one row.
        add(email, show(now - 24 * 3600000L, now, "1+"));
        FragmentActivity main = (FragmentActivity) Host.mainScreen(email, "geheim12");
        main.findViewById(R.id.tv_recordings).performClick();
        ActivityController<RecordingsActivity> screen;
        // The stand-in answers nothing while it is held, so the screen is left before the first load comes.
        synchronized (Host.server()) {
            // The screen is created, paused and stopped while the lock is held, so its first load
            // cannot complete before the screen is left.
            screen = Robolectric.buildActivity(RecordingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop();
        }
        // Restarted and resumed after the lock is released; the list must then load on return.
        screen.restart().resume();
        RecyclerView list = screen.get().findViewById(R.id.recycler);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aRemovalTheServerRefusesTellsSoOnceAtEachTry() {
        String email = register("retry@example.de");
        long now = System.currentTimeMillis();
        Show show = show(now - 24 * 3600000L, now, "1+");
        add(email, show);
        // 2 rows: the header and the single recording. Child 1 opens that recording in the player.
        FragmentActivity screen = recordingsScreen(email, 2);
        ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(1).performClick();
        Host.waitUntil(this::playing);
        // Removed meanwhile from elsewhere: the server refuses the player's removal, at each try.
        SmwApiManager.removeRecording(StringUtil.md5(email), recording(email, show).id, ImmutableMap.of("accessType", "DNSNET")).blockingFirst();
        View player = screen.findViewById(R.id.playerContainer);
        int toasts = ShadowToast.shownToastCount();
        for (int tries = 1; tries <= 2; tries++) {
            click(player, R.id.removeRecordingIv);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // shown is toasts + tries, so toasts + 1 after the first try and toasts + 2 after the
            // second. Waiting for at least that many and then asserting equality fails if one try
            // shows two toasts.
            int shown = toasts + tries;
            Host.waitUntil(() -> ShadowToast.shownToastCount() >= shown);
            assertEquals(shown, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void screenOffStopsThePlayerAndTheConnectivityFlagsFollowTheBroadcasts() {
        FragmentActivity main = (FragmentActivity) Host.mainScreen("kunde@example.de", "geheim12");
        tap(main, homeChannel(main, candidate -> true));
        // While playing, the window keeps the screen on. After screen-off the flag is cleared and
        // the player is ended.
        assertTrue(keepsScreenOn(main));
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.waitUntil(() -> fragment(main, Tags.Player) == null);
        assertEquals(ShadowMediaPlayer.State.END, current().getState());
        assertFalse(keepsScreenOn(main));

        // Each connectivity() call sets the network's state in the shadow ConnectivityManager and
        // broadcasts it with the NetworkInfo extra.
        connectivity(ConnectivityManager.TYPE_WIFI, true);
        connectivity(ConnectivityManager.TYPE_MOBILE, true);
        assertFalse(ConnectivityReceiver.isMobileNetworkAvailableOnly());
        connectivity(ConnectivityManager.TYPE_WIFI, false);
        // With wifi down and mobile up, the flag turns true.
        assertTrue(ConnectivityReceiver.isMobileNetworkAvailableOnly());
        // This bare CONNECTIVITY_ACTION broadcast carries no NetworkInfo extra. With the same
        // network states still set, the test expects the flag false afterwards.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitUntil(() -> true);
        assertFalse(ConnectivityReceiver.isMobileNetworkAvailableOnly());
    }

    @Test
    public void aPreviewLeavesTheWindowAloneAndAPlayerLeftBeforeItsLinkCameStaysSilent() {
        FragmentActivity main = (FragmentActivity) Host.mainScreen("kunde@example.de", "geheim12");
        Channel channel = homeChannel(main, candidate -> true);
        // The full-screen setting is on; a preview over the home list stays in its box.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
        // commit() writes synchronously, so the setting is in place before the preview is created.
        settings.edit().putBoolean(Constants.SharedPrefPlayerFullscreen, true).commit();
        FrameLayout box = new FrameLayout(main);
        // A new FrameLayout with a generated id, added over the content, serves as the preview's
        // container.
        box.setId(View.generateViewId());
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(box);
        Bundle preview = new Bundle();
        preview.putParcelable("Bounds", new Rect(0, 0, 320, 180));
        preview.putSerializable(Channel.class.getName(), channel);
        preview.putBoolean("isPreviewStream", true);
        // The preview fragment gets bounds of 320 by 180, the channel and isPreviewStream true,
        // under the tag PREVIEW.
        main.getSupportFragmentManager().beginTransaction().replace(box.getId(), Fragment.instantiate(main, PlayerFragment.class.getName(), preview), "PREVIEW").commit();
        Host.waitUntil(this::playing);
        // FLAG_FULLSCREEN stays unset on the window, despite the full-screen setting.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        main.getSupportFragmentManager().beginTransaction().remove(fragment(main, "PREVIEW")).commit();
        Host.waitUntil(() -> current().getState() == ShadowMediaPlayer.State.END);
        // The setting is reset before the normal player is tested.
        settings.edit().putBoolean(Constants.SharedPrefPlayerFullscreen, false).commit();

        // Played and left; asked again (as from a channel box) while the link is not at hand, and
        // left before it comes: nothing plays then.
        tap(main, channel);
        main.onBackPressed();
        Host.waitUntil(() -> fragment(main, Tags.Player) == null);
        // The number of players opened so far; any player opened later would raise it.
        int opened = players.size();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(BulkContentController.class, "channelUrls")).clear();
        // BulkContentController's static channelUrls map was cleared by reflection just before, so
        // this request has no cached link and must wait for a new one.
        BaseApplication.EventBus.post(new PlayRequestEvent(channel));
        // executePendingTransactions() applies the fragment changes queued by the event and by the
        // back press, so the player is gone before the link arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(fragment(main, Tags.Player));
        // The wait ends when the link is loaded again. Then 1 s more of looper time lets any late
        // play start, and the player count must be unchanged.
        Host.waitUntil(() -> BulkContentController.hasBulkContent(channel));
        later(1000);
        assertEquals(opened, players.size());
    }

    /** The network of the type goes up or down, and the system says so. */
    private static void connectivity(int type, boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        // Connected maps to CONNECTED for both the detailed and the simple state, and disconnected
        // to DISCONNECTED. The subtype is 0 and isAvailable is true.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Idles once so the receiver has handled the broadcast before the caller checks the flag.
        Host.waitUntil(() -> true);
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static int selectedBox(View controls) {
        // Returns the index of the first selected box. The loop has no bound, so one box must be
        // selected.
        LinearLayout strip = controls.findViewById(R.id.ll_player_controls_matches);
        for (int i = 0; ; i++) {
            if (strip.getChildAt(i).isSelected()) {
                return i;
            }
        }
    }

    /** Taps the player for the hidden controls, then a box of the channel strip; returns the new controls. */
    private View switchChannel(FragmentActivity main, View controls, int box) {
        // 5 s of looper time first, so the controls have hidden before the overlay touch shows
        // them again.
        later(5000);
        touch(controls.findViewById(R.id.v_player_controls_touch_overlay));
        View view = ((LinearLayout) controls.findViewById(R.id.ll_player_controls_matches)).getChildAt(box);
        // The expected link is read from the channel in the box's tag before the click.
        String link = link("live@example.de", ((Channel) view.getTag()).id);
        view.performClick();
        Host.waitUntil(() -> playing() && url().equals(link));
        // The switch replaced the controls fragment, so it is looked up again; callers must use
        // this returned view.
        return fragment(main, Tags.PlayerControls).getView();
    }

    /** Clicks the view and lets the main looper run what that posted. */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // waitUntil(() -> true) idles the main looper once.
        Host.waitUntil(() -> true);
    }

    /** A short touch: down, the main looper runs once, up. */
    private static void touch(View view) {
        // Both events use down time and event time 0 at position (0, 0). The idle between them
        // lets work posted on down run before up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Host.waitUntil(() -> true);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.waitUntil(() -> true);
    }

    /** The user leaves the app and comes back to it. */
    private static void leaveAndReturn(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The calls follow Android's order for leaving and returning: pause, stop, restart, start,
        // resume.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        Host.waitUntil(() -> true);
    }

    /** The phone turned: the new configuration goes to the activity, which handles it itself. */
    private static void turn(Activity activity, String orientation) {
        // setQualifiers with a leading + adds the orientation to the current qualifiers instead of
        // replacing them all.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        Configuration config = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        // onConfigurationChanged() is called directly, so the same activity instance is kept
        // rather than recreated.
        activity.onConfigurationChanged(config);
        Host.waitUntil(() -> true);
    }

    /** The first channel of the home list, once it shows them, that has the property. */
    private static Channel homeChannel(Activity main, Predicate<Channel> property) {
        // The device's media volume is up, as on a phone in use.
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // 2 s of looper time for delayed loading, then a wait until rows exist. The first matching
        // channel in the adapter's list is returned, and get() throws if none matches.
        RecyclerView list = main.findViewById(R.id.channel_list);
        later(2000);
        Host.waitUntil(() -> list.getChildCount() > 0);
        return ((HomeChannelListAdapter) list.getAdapter()).getChannelList().stream().filter(property).findFirst().get();
    }

    /** Taps the channel's picture in the home list; returns the player controls once it plays. */
    private View tap(FragmentActivity main, Channel channel) {
        RecyclerView list = main.findViewById(R.id.channel_list);
        // The channel's position in the adapter's list. It is scrolled to and given 100 ms, so its
        // row can bind before the wait.
        int position = ((HomeChannelListAdapter) list.getAdapter()).getChannelList().indexOf(channel);
        list.scrollToPosition(position);
        later(100);
        Host.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.channel_snapshot).performClick();
        // Returns once the controls fragment exists and the newest player is started.
        Host.waitUntil(() -> fragment(main, Tags.PlayerControls) != null && playing());
        return fragment(main, Tags.PlayerControls).getView();
    }

    private boolean playing() {
        // False before any player exists; otherwise true only while the newest player is STARTED.
        return !players.isEmpty() && current().getState() == ShadowMediaPlayer.State.STARTED;
    }

    private ShadowMediaPlayer current() {
        return players.get(players.size() - 1);
    }

    /** The address the current player was opened with. */
    private String url() {
        try {
            // Reads the private dataSource field of Robolectric's DataSource by reflection, giving
            // the string the player was opened with.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(current().getDataSource());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records the show for the account, through the middleware as the app does. */
    private static void add(String email, Show show) {
        // The request names the account by the md5 of its email and sends the channel id and the
        // start in UTC as yyyyMMdd-HHmmss.
        assertEquals(200, SmwApiManager.addRecording(StringUtil.md5(email), ImmutableMap.of("recordChannelId", show.channelId.toString(),
                "recordProgramStartTime", show.start.withZone(DateTimeZone.UTC).toString("yyyyMMdd-HHmmss"))).blockingFirst().code());
        // SystemClock.sleep(5) puts 5 ms between successive additions.
        SystemClock.sleep(5);
    }

    /** Logs in, opens the recordings from the drawer, waits for the rows (with the quota header). */
    private static FragmentActivity recordingsScreen(String email, int rows) {
        FragmentActivity main = (FragmentActivity) Host.mainScreen(email, "geheim12");
        main.findViewById(R.id.tv_recordings).performClick();
        FragmentActivity screen = (FragmentActivity) Host.next(main);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // rows includes the quota header. The 100 ms and the larger layout let all rows bind
        // before the caller reads them.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        later(100);
        Host.layout(screen);
        return screen;
    }

    /** The view's top within its window. */
    private static int top(View view) {
        int[] location = new int[2];
        // Index 1 of the location array is the y coordinate.
        view.getLocationInWindow(location);
        return location[1];
    }

    /** The account's recordings on the server. */
    private static RecordingsResponse recordings(String email) {
        // The account is named by the md5 of its email, with access type DNSNET.
        return SmwApiManager.getRecordings(StringUtil.md5(email), ImmutableMap.of("accessType", "DNSNET")).blockingFirst().body();
    }

    /** The account's recording of the show on the server, or null. */
    private static Recording recording(String email, Show show) {
        for (Recording recording : recordings(email).recordings) {
            // Matched on the channel id and on a programStartTime equal to the show's start in
            // epoch milliseconds.
            if (recording.channelId == show.channelId && recording.programStartTime == show.start.getMillis()) {
                return recording;
            }
        }
        return null;
    }

    /** The quota header, then the titles of the listed recordings. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only children currently laid out are read. Child 0 must be the quota header, and the
        // rest are recording rows.
        rows.add(((TextView) list.getChildAt(0).findViewById(R.id.recording_quota)).getText().toString());
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.recording_title)).getText().toString());
        }
        return rows;
    }

    /** A show of channel 2 or 3 (HD, recorded) within the times, with matching rights and another title. */
    private static Show show(long from, long to, String rights, Show... others) {
        // Asks the server for the shows of channels 2 and 3 between from and to.
        for (Show show : SmwApiManager.getShows(Arrays.asList(2, 3), from, to).blockingFirst()) {
            boolean otherTitle = Arrays.stream(others).noneMatch(other -> other.formatTitle.content.equals(show.formatTitle.content));
            // The show must lie wholly inside the window, and its rights must match the regex.
            // "1+" needs every character to be 1, while a pattern of plain 0s and 1s must match
            // exactly.
            if (show.start.getMillis() >= from && show.end.getMillis() <= to && show.usageRights.matches(rights) && otherTitle) {
                return show;
            }
        }
        // When no show qualifies, the test fails with the pattern in the message.
        throw new AssertionError("no show with rights " + rights);
    }

    /** The stream link that the server gives the account for the channel, in the home zone. */
    private static String link(String email, int channelId) {
        // Links in dash format with access type DNSNET for the account's md5. The first link with
        // the channel id wins.
        for (StreamingLink link : SmwApiManager.getStreamingLinks("dash", "DNSNET", StringUtil.md5(email)).blockingFirst()) {
            if (link.channelId == channelId) {
                return link.url;
            }
        }
        throw new AssertionError("no link for " + channelId);
    }

    /** Lets the main looper's clock run on, for the app's delayed work. */
    private static void later(long ms) {
        // idleFor() advances the looper's clock by ms and runs the tasks that fall due. For
        // example, a task posted with a 3000 ms delay runs during later(5000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Registers a new account through the gateway, as the registration screens do. */
    static String register(String email) {
        Host.server();
        // Registration makes StandInServer issue a PIN. lastPin() reads it back, so setPassword
        // can set geheim12, the password every test logs in with.
        DNSNetApiManager.register(email).blockingFirst();
        DNSNetApiManager.setPassword(email, Host.server().lastPin(email), "geheim12").blockingFirst();
        return email;
    }
}
