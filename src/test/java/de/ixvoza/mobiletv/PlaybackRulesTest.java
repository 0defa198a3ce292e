/*
 * Checks the playback rules below the full UI. It covers how FeatureTagController reads
 * usage-right strings against the stored feature tags and the home-zone flag, and how
 * StreamStateController bounds seeks between the show start and the live edge. It also covers the
 * add and remove use cases against refusals from StandInServer, the home-zone check, and the
 * channel strip of PlayerControlsFragment. The tests share state only through PreferencesManager,
 * the feature tags and the app database, and each test sets what it reads. Channels come from
 * channel(), and the results of the relay-based use cases come from result().
 */
package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxrelay2.PublishRelay;

import de.ixvoza.mobiletv.api.SmwApiManager;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.controller.StreamStateController;
import de.ixvoza.mobiletv.fragment.PlayerControlsFragment;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.model.db.AppDatabase;
import de.ixvoza.mobiletv.model.db.RecordingDao;
import de.ixvoza.mobiletv.model.db.RecordingEntity;
import de.ixvoza.mobiletv.model.smw.Recording;
import de.ixvoza.mobiletv.model.smw.RecordingStatus;
import de.ixvoza.mobiletv.model.usecase.AddRecordingUseCase;
import de.ixvoza.mobiletv.model.usecase.CheckHomeZoneUseCase;
import de.ixvoza.mobiletv.model.usecase.RemoveRecordingUseCase;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Test
    public void usageRightsAreReadAtLocationPlusFrameSizePlusUsage() {
        // All three feature tags are on, so the assertions that follow depend only on the rights
        // strings and the home-zone flag. The last block replaces the tags with streamLinks alone.
        FeatureTagController.storeFeatureTags(new HashSet<>(Arrays.asList("timeshift", "instantRestart", "npvr")));
        // Index 4: instant restart (usage 0) of an HD channel (4) in the home network (0).
        Channel hd = channel(true, "0000100000000000");
        // The same rights string on an SD channel: without the HD term the index drops from 4 to
        // 0, which is 0 in this string, so time shift is refused.
        Channel sd = channel(false, "0000100000000000");
        home(true);
        assertTrue(FeatureTagController.isTimeshiftAvailable(hd));
        assertTrue(FeatureTagController.isInstantReplayAvailable(hd));
        assertFalse(FeatureTagController.isTimeshiftAvailable(sd));
        home(false);
        // Outside the home zone the index moves up by 8, from 4 to 12, and character 12 of this
        // string is 0.
        assertFalse(FeatureTagController.isInstantReplayAvailable(hd));

        // Index 14: nPVR (usage 2) of HD outside (8); recording counts in either location, playing only where the user is.
        Show show = hd.shows.get(0);
        show.usageRights = "0000000000000010";
        // Still outside the home zone: 8 + 4 + 2 = 14, the only 1 in the new string.
        assertTrue(FeatureTagController.isNPVRAvailable(hd, show));
        // For the SD channel the frame-size term drops to 0, giving index 10, which is 0.
        assertFalse(FeatureTagController.isNPVRAvailable(sd, show));
        Recording recording = new Recording();
        recording.status = RecordingStatus.AVAILABLE;
        recording.usageRights = show.usageRights;
        // With the home flag false, the test expects the answer to follow the boolean argument:
        // true is allowed at index 14, false is refused.
        assertTrue(FeatureTagController.isAllowedToPlayRecording(recording, true));
        assertFalse(FeatureTagController.isAllowedToPlayRecording(recording, false));
        home(true);
        // At home the index becomes 0 + 4 + 2 = 6, which is 0 in this string. nPVR is still
        // offered, but playing the recording is refused on that index.
        assertTrue(FeatureTagController.isNPVRAvailable(hd, show));
        assertFalse(FeatureTagController.isAllowedToPlayRecording(recording, true));

        // A string too short for the index grants nothing; neither do rights without the feature tag.
        recording.usageRights = "00000010";
        assertTrue(FeatureTagController.isAllowedToPlayRecording(recording, true));
        home(false);
        assertFalse(FeatureTagController.isAllowedToPlayRecording(recording, true));
        // Every character is 1, so each refusal that follows comes from the missing feature tags.
        show.usageRights = "1111111111111111";
        FeatureTagController.storeFeatureTags(Collections.singleton("streamLinks"));
        assertFalse(FeatureTagController.isTimeshiftAvailable(hd));
        assertFalse(FeatureTagController.isInstantReplayAvailable(hd));
        assertFalse(FeatureTagController.isNPVRAvailable(hd, show));
    }

    @Test
    public void timeShiftStaysBetweenTheShowStartAndTheLiveEdge() {
        StreamStateController state = new StreamStateController();
        // Start 20:00:00 UTC and live edge 20:00:20 give a 20 s window. After playLiveStream() the
        // position sits on the live edge.
        DateTime start = new DateTime(2020, 1, 1, 20, 0, DateTimeZone.UTC);
        DateTime live = start.plusSeconds(20);
        state.resetStream(start);
        state.setLiveStreamTime(live);
        state.playLiveStream();

        // Trace of 15 s steps. Forward at the edge stays at 20:00:20; back goes to 20:00:05. Back
        // again would be 19:59:50 and is held at 20:00:00. Forward goes to 20:00:15; forward again
        // would be 20:00:30 and is held at 20:00:20, which counts as live.
        assertEquals(live, state.fastForward());
        assertTrue(state.isLive());
        assertEquals(live.minusSeconds(15), state.fastRewind());
        assertFalse(state.isLive());
        assertEquals(start, state.fastRewind());
        assertEquals(start.plusSeconds(15), state.fastForward());
        assertFalse(state.isLive());
        assertEquals(live, state.fastForward());
        assertTrue(state.isLive());

        // A time past the edge is held at the edge, so 20:01:20 reads back as 20:00:20.
        state.setCurrentTime(live.plusMinutes(1));
        assertEquals(live, state.getCurrentTime());
        // Instant replay jumps to the show start. Progress is then 0 s from the start, while the
        // live edge stays 20 s in.
        assertEquals(start, state.instantReplay());
        assertFalse(state.isLive());
        assertEquals(0, state.currentProgressInSeconds());
        assertEquals(20, state.liveStreamProgressInSeconds());
    }

    @Test
    public void refusedAddsAndRemovesReportFailedAndLeaveTheLocalTableAsTheServerHasIt() {
        String email = PlaybackTest.register("rules@example.de");
        // The registered address is stored as the account email before any use case runs.
        PreferencesManager.getInstance().setSetting(Constants.ACCOUNT_EMAIL_PREF, email);
        Context context = RuntimeEnvironment.getApplication();
        RecordingDao dao = AppDatabase.getInstance(context).recordingEntityDao();
        // The row count before the requests. Each dao call runs on io and is awaited, so the count
        // is settled when read.
        int rows = dao.getAll().subscribeOn(Schedulers.io()).blockingGet().size();

        // Channel 4 is not recorded by the middleware.
        Show show = SmwApiManager.getShows(Collections.singleton(4)).blockingFirst().get(0);
        AddRecordingUseCase add = new AddRecordingUseCase();
        // The start is passed in UTC. result() subscribes to the relay before invoke runs, so the
        // Failed result cannot be missed.
        AddRecordingUseCase.Result added = result(add.resultRelay, () -> add.invoke(context, 4, show.start.withZone(DateTimeZone.UTC)));
        assertTrue(added instanceof AddRecordingUseCase.Result.Failed);
        assertEquals("Add recordings error: response code is not 200", added.message);
        // The local table keeps the same number of rows as before the refused add.
        assertEquals(rows, dao.getAll().subscribeOn(Schedulers.io()).blockingGet().size());

        // A row whose recording the server does not know stays after the refused removal.
        dao.insert(new RecordingEntity(2, "20200101-200000", 999)).subscribeOn(Schedulers.io()).blockingAwait();
        RemoveRecordingUseCase remove = new RemoveRecordingUseCase();
        RemoveRecordingUseCase.Result removed = result(remove.resultRelay, () -> remove.invoke(context, 999));
        assertTrue(removed instanceof RemoveRecordingUseCase.Result.Failed);
        // The count is one above the start value, because the inserted row outlived the refused
        // removal.
        assertEquals(rows + 1, dao.getAll().subscribeOn(Schedulers.io()).blockingGet().size());
    }

    @Test
    public void theHomeZoneCheckStoresItsAnswerWhereTheRecordingRequestsReadIt() {
        Host.server();
        // The flag starts false, so the wait can only end once the check has stored true.
        home(false);
        new CheckHomeZoneUseCase().invoke();
        // The stand-in counts callers as at home.
        Host.waitUntil(() -> PreferencesManager.getInstance().getSetting(Constants.HOME_ZONE_SHARED, false));
    }

    @Test
    public void theStripOfASkyChannelKeepsEveryPlayableChannelAndSelectsItsOwnBox() {
        // Both channels from channel() get id 2, so sky is given 37 to tell them apart. The orders
        // 1 and 2 match the strip positions the assertions expect.
        Channel first = channel(true, "1");
        first.order = 1;
        Channel sky = channel(true, "1");
        sky.id = 37;
        sky.order = 2;
        first.shows.get(0).formatTitle = sky.shows.get(0).formatTitle = new Channel.FormatTitle();
        Bundle args = new Bundle();
        args.putSerializable(Channel.class.getName(), sky);
        args.putSerializable(Channels.class.getName(), new Channels(new ArrayList<>(Arrays.asList(first, sky))));
        // The fragment receives the channel it plays, the full channel list for the strip, and
        // bounds of 320 by 180 pixels.
        args.putParcelable("Bounds", new Rect(0, 0, 320, 180));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment controls = Fragment.instantiate(activity, PlayerControlsFragment.class.getName(), args);
        // commitNow() adds the fragment synchronously, so its view exists for the lookups that
        // follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, controls).commitNow();

        LinearLayout strip = controls.getView().findViewById(R.id.ll_player_controls_matches);
        // Both channels are playable, so both get a box. The first box holds the order-1 channel,
        // and the second, sky's own, is the selected one.
        assertEquals(2, strip.getChildCount());
        assertEquals(first.id, ((Channel) strip.getChildAt(0).getTag()).id);
        assertTrue(strip.getChildAt(1).isSelected());
    }

    private static void home(boolean atHome) {
        PreferencesManager.getInstance().setSetting("HOME_ZONE_SHARED", atHome);
    }

    /** A recorded channel with time shift, showing one show now. */
    private static Channel channel(boolean hd, String usageRights) {
        // Every channel built here has id 2, time shift and recording. Its single show runs from
        // ten minutes ago to ten minutes ahead, so it is the current show throughout a test.
        Channel channel = new Channel();
        channel.id = 2;
        channel.hd = hd;
        channel.timeshift = true;
        channel.recorded = true;
        Show show = new Show();
        show.start = DateTime.now().minusMinutes(10);
        show.end = DateTime.now().plusMinutes(10);
        show.usageRights = usageRights;
        channel.addShow(show);
        return channel;
    }

    /** Subscribes to the relay, invokes, and waits for the first result. */
    private static <T> T result(PublishRelay<T> relay, Runnable invoke) {
        // PublishRelay delivers only to subscribers present at emission, so the subscription comes
        // before invoke.run(). The list is filled on whichever thread emits, and waitUntil() polls
        // it.
        List<T> results = new ArrayList<>();
        relay.subscribe(results::add);
        invoke.run();
        Host.waitUntil(() -> !results.isEmpty());
        // Only the first result is returned; any later ones are ignored.
        return results.get(0);
    }
}
