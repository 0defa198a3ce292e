/*
 * End-to-end tests that start from the launcher or the main screen and act as a user would: typing
 * into the step field, pressing next, answering dialogs and choosing drawer entries through Host.
 * Where timing matters, the io scheduler is swapped for a TestScheduler, so a request is held
 * while the screen changes and is released later with triggerActions. Results are read from
 * preferences, toasts, screen titles and fresh gateway calls.
 */
package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.activity.RegistrationActivity;
import de.ixvoza.mobiletv.activity.SplashActivity;
import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.fragment.SettingsFragment;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.dnsnet.RegisterStatus;
import de.ixvoza.mobiletv.util.StringUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Registration, sign-in, password reset, vouchers, logout, info pages, home zone and session, as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static final String PASSWORD = "geheim12";

    @Test
    public void aStoredLoginLogsInAndOpensTheMainScreen() {
        Activity main = Host.mainScreen("kunde@example.de", PASSWORD);

        assertTrue(main instanceof MainActivity);
        // A non-empty token shows the login completed before the main screen opened.
        assertFalse(setting(Constants.TOKEN_PREF).isEmpty());
    }

    @Test
    public void aNewEmailIsRegisteredWithTheIssuedPinAndAPassword() {
        String email = "konto-neu@example.de";
        Activity registration = registration();
        // An address without @ is refused on the email step.
        Host.enter(registration, "konto-neu.example.de");
        assertStep(registration, R.string.LOGIN_EMAIL_SCREEN_DISPLAY_TEXT, registration.getString(R.string.REGISTRATION_INVALID_EMAIL_MESSAGE));

        Host.enter(registration, email);
        String pin = Host.server().lastPin(email);
        // One more than the issued PIN, kept to six digits, so it is always wrong; the server's
        // text Wrong PIN is shown as the toast.
        Host.enter(registration, String.format("%06d", (Integer.parseInt(pin) + 1) % 1000000));
        assertStep(registration, R.string.PIN_SCREEN_DISPLAY_TEXT, "Wrong PIN");

        Host.enter(registration, pin);
        // Three letters are refused with the app's REGISTRATION_INVALID_PASSWORD_MESSAGE, and the
        // screen stays on the password step.
        Host.enter(registration, "abc");
        assertStep(registration, R.string.LOGIN_PASSWORD_SCREEN_DISPLAY_TEXT, registration.getString(R.string.REGISTRATION_INVALID_PASSWORD_MESSAGE));

        Host.enter(registration, "sicher12");
        // No to the activation-code question skips the voucher step and leads to the main screen.
        answerActivationCodeQuestion(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(Host.next(registration) instanceof MainActivity);
    }

    @Test
    public void backWhileThePinIsCheckedStaysOnTheEmailStep() {
        String email = "konto-zurueck@example.de";
        Activity registration = registration();
        Host.enter(registration, email);
        // The PIN check is held until back has been pressed, then answered.
        TestScheduler io = new TestScheduler();
        // Every io scheduler is replaced until the finally block, so the PIN request started by
        // type waits there.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // type rather than Host.enter, as the answer must not be awaited here.
            type(registration, Host.server().lastPin(email));
            registration.onBackPressed();
        } finally {
            // Reset in finally, so a failure doesn't leave the handler installed.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The held PIN answer now arrives after back; idle delivers it on the main thread, and the
        // screen must still show the email step.
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(registration.getString(R.string.LOGIN_EMAIL_SCREEN_DISPLAY_TEXT), title(registration));
    }

    @Test
    public void aRegisteredEmailGoesToThePasswordAndLogsInWithTheRightOne() {
        Activity registration = registration();
        // A known address skips the PIN and goes straight to the password step.
        Host.enter(registration, "kunde@example.de");
        assertEquals(registration.getString(R.string.LOGIN_PASSWORD_SCREEN_DISPLAY_TEXT), title(registration));

        Host.enter(registration, "falsch99");
        assertStep(registration, R.string.LOGIN_PASSWORD_SCREEN_DISPLAY_TEXT, registration.getString(R.string.login_failed));

        // After a refusal, the same step accepts a new password.
        type(registration, PASSWORD);
        assertTrue(Host.next(registration) instanceof MainActivity);
    }

    @Test
    public void aForgottenPasswordIsResetWithANewPinAndTheNewOneLogsIn() {
        String email = account("konto-vergessen");
        // clearAll empties the preferences, so the launcher finds no stored login and opens
        // registration.
        PreferencesManager.getInstance().clearAll();
        Activity registration = registration();
        Host.enter(registration, email);
        // R.id.button starts the reset; the switch of the title to the PIN step marks the server's
        // answer.
        registration.findViewById(R.id.button).performClick();
        Host.waitUntil(() -> title(registration).equals(registration.getString(R.string.PIN_SCREEN_DISPLAY_TEXT)));

        // lastPin returns the PIN issued for the reset, which leads on to a new password.
        Host.enter(registration, Host.server().lastPin(email));
        assertEquals(registration.getString(R.string.LOGIN_PASSWORD_SCREEN_DISPLAY_TEXT), title(registration));
        Host.enter(registration, "neu12345");
        answerActivationCodeQuestion(AlertDialog.BUTTON_NEGATIVE);

        assertTrue(Host.next(registration) instanceof MainActivity);
    }

    @Test
    public void yesToTheActivationCodeRedeemsAVoucherAfterTheServerRefusedAnUnknownOne() {
        String email = "konto-gutschein@example.de";
        Activity registration = registration();
        Host.enter(registration, email);
        Host.enter(registration, Host.server().lastPin(email));
        Host.enter(registration, "sicher12");
        answerActivationCodeQuestion(AlertDialog.BUTTON_POSITIVE);

        // An unknown code shows the server's text and keeps the voucher step.
        Host.enter(registration, "NIEMALS1");
        assertStep(registration, R.string.VOUCHER_SCREEN_DISPLAY_TEXT, "Unknown voucher code");

        type(registration, "KINO2024");
        assertTrue(Host.next(registration) instanceof MainActivity);
        // The voucher added channels 8 and 9 to the subscribed packages.
        assertTrue(channelIds().containsAll(Arrays.asList(8, 9)));
    }

    @Test
    public void settingsRedeemsAVoucherOnceAndShowsTheServerErrorForTheUsedCode() {
        Activity main = Host.mainScreen(account("konto-einstellungen"), PASSWORD);
        // Channel 10 is absent at first, so its presence later comes from SPORT123.
        assertFalse(channelIds().contains(10));
        // Entry 11 leads to the settings fragment, as the next assertion checks.
        Host.drawer(main, 11);
        Fragment settings = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(Tags.Settings);
        assertTrue(settings instanceof SettingsFragment);

        settings.getView().findViewById(R.id.redeem_voucher_btn).performClick();
        Activity voucher = Host.next(main);
        assertEquals(voucher.getString(R.string.VOUCHER_SCREEN_DISPLAY_TEXT), title(voucher));
        type(voucher, "SPORT123");
        // A redeemed voucher closes its screen.
        Host.waitUntil(voucher::isFinishing);
        assertTrue(channelIds().contains(10));

        settings.getView().findViewById(R.id.redeem_voucher_btn).performClick();
        Activity again = Host.next(main);
        Host.enter(again, "SPORT123");
        // The second try gets the server's used-code text, and the screen stays open.
        assertStep(again, R.string.VOUCHER_SCREEN_DISPLAY_TEXT, "This voucher code has already been used");
        assertFalse(again.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionClearsTheLoginAndReturnsToRegistration() {
        Activity main = Host.mainScreen("kunde@example.de", PASSWORD);
        String token = setting(Constants.TOKEN_PREF);
        // Entry 12 starts the logout; its progress dialog is taken right after.
        Host.drawer(main, 12);
        Dialog progress = ShadowDialog.getLatestDialog();

        Activity next = Host.next(main);
        assertTrue(next instanceof RegistrationActivity);
        assertTrue(main.isFinishing());
        assertFalse(progress.isShowing());
        assertEquals("", setting(Constants.LOGIN_AUTH_PREF));
        // The old token is put back to show that the server ended that session: ping answers
        // relogin.
        PreferencesManager.getInstance().setSetting(Constants.TOKEN_PREF, token);
        assertEquals("relogin", DNSNetApiManager.ping().blockingFirst().getValue().getError());
    }

    @Test
    public void aRefusedLogoutSaysSoAndFreesTheScreenAlsoWhenTheScreenIsGoneMeanwhile() {
        Activity main = Host.mainScreen("kunde@example.de", PASSWORD);
        // With the sessions ended, the server refuses the logout.
        Host.server().endSessions();
        Host.drawer(main, 12);
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitUntil(() -> !progress.isShowing());
        assertEquals(main.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Tried again, and the main screen is closed before the answer comes.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // The activity is paused, stopped and destroyed while the logout request waits in io.
            Host.drawer(main, 12);
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(main);
            instrumentation.callActivityOnStop(main);
            instrumentation.callActivityOnDestroy(main);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Counted before release, so the wait below sees a new toast and not the earlier one.
        int toasts = ShadowToast.shownToastCount();
        io.triggerActions();
        Host.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // The error toast still appears after the screen has been destroyed.
        assertEquals(main.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachInfoPageShowsItsConfigText() throws IOException {
        // The expected texts come from stubs/data/config.json, read as a map of keys to HTML.
        Map<String, String> config = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/data/config.json")),
                StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
        FragmentActivity main = (FragmentActivity) Host.mainScreen("kunde@example.de", PASSWORD);
        int[] titles = {R.string.info_menu_faq, R.string.info_menu_terms, R.string.info_menu_privacy,
                R.string.info_menu_youth_protection, R.string.info_menu_impressum};
        // keys[i] belongs to titles[i], so both arrays must keep the same order.
        String[] keys = {"faq", "termsAndConditions", "privacyPolicy", "youthProtection", "imprint"};
        for (int i = 0; i < keys.length; i++) {
            // The info list is opened again for each page and laid out, so its rows exist before
            // row() searches them.
            Host.drawer(main, 10);
            Host.layout(main);
            row(main.findViewById(R.id.info_list), main.getString(titles[i])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(Tags.InfoContent);
            // Compared as rendered text, since the page shows the parsed HTML.
            String text = Html.fromHtml(config.get(keys[i])).toString();
            Host.waitUntil(() -> text.equals(((TextView) page.getView().findViewById(R.id.tv_info_content)).getText().toString()));
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void theInfoScreenOnATabletLeftAtOnceOpensNoPageLater() {
        FragmentActivity main = (FragmentActivity) Host.mainScreen("kunde@example.de", PASSWORD);
        Host.drawer(main, 10);
        // Entry 1 is chosen straight after the info entry, before any page can open.
        Host.drawer(main, 1);
        // One second of main-looper time gives any delayed page the chance to open; none may.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(Tags.InfoContent));
    }

    @Test
    public void afterResumeTheHomeZoneFollowsTheServer() {
        StandInServer server = Host.server();
        PreferencesManager.getInstance().setSetting(Constants.LOGIN_AUTH_PREF, StringUtil.makeAuthorizationValue("kunde@example.de:" + PASSWORD));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An array, so the lambda can hand back the intent.
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        try {
            // The home zone is shared at first; after the server turns it off, pause and resume
            // must fetch it again.
            Host.waitUntil(() -> PreferencesManager.getInstance().getSetting(Constants.HOME_ZONE_SHARED, false));
            server.setHomeZone(false);
            main.pause().resume();
            Host.waitUntil(() -> !PreferencesManager.getInstance().getSetting(Constants.HOME_ZONE_SHARED, true));
        } finally {
            // Restored even on failure, so the server is left with the home zone on.
            server.setHomeZone(true);
        }
    }

    @Test
    public void theFirstPingAfterStartLogsInAgainWhenTheServerSaysRelogin() {
        Host.mainScreen("kunde@example.de", PASSWORD);
        String token = setting(Constants.TOKEN_PREF);
        Host.server().endSessions();
        // Fifteen minutes of main-looper time lets the scheduled ping run; its relogin answer
        // triggers a fresh login, seen as a new token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));

        Host.waitUntil(() -> !token.equals(setting(Constants.TOKEN_PREF)));
        // The new token is accepted by the server.
        assertTrue(DNSNetApiManager.ping().blockingFirst().getValue().isSuccess());
    }

    /** The registration, opened by the launcher as without a stored login. */
    private static Activity registration() {
        // Host.server() runs before the launcher, so the app has a server to reach.
        Host.server();
        return Host.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** An account with the password PASSWORD, registered through the gateway client. */
    private static String account(String name) {
        String email = name + "@example.de";
        Host.server();
        // Registers the address and sets PASSWORD with the issued PIN; if either step fails, the
        // test stops here.
        assertEquals(RegisterStatus.SUCCESS, DNSNetApiManager.register(email).blockingFirst());
        assertTrue(DNSNetApiManager.setPassword(email, Host.server().lastPin(email), PASSWORD).blockingFirst().getValue().isSuccess());
        return email;
    }

    /** Types into the step's field and presses next, without waiting. */
    private static void type(Activity registration, String text) {
        ((EditText) registration.findViewById(R.id.inputEt)).setText(text);
        // Only presses next; any answer arrives later, so callers wait for it or use Host.next.
        registration.findViewById(R.id.nextButton).performClick();
    }

    private static void assertStep(Activity registration, int title, String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(registration.getString(title), title(registration));
    }

    private static String title(Activity registration) {
        return ((TextView) registration.findViewById(R.id.titleTv)).getText().toString();
    }

    private static void answerActivationCodeQuestion(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static View row(RecyclerView list, String text) {
        // Only the current children are searched, so the list must be laid out first; a missing
        // row fails with its text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }


    /** The ids of the channels of the subscribed packages, as the app receives them. */
    private static List<Integer> channelIds() {
        List<Integer> ids = new ArrayList<>();
        // An array, so the lambda can set it.
        boolean[] done = new boolean[1];
        // Loads the EPG for now; the subscriber collects the channel ids and sets done, which
        // waitUntil polls.
        ChannelController.getEpgData(new DateTime()).subscribe(channels -> {
            for (Channel channel : channels) {
                ids.add(channel.id);
            }
            done[0] = true;
        });
        Host.waitUntil(() -> done[0]);
        return ids;
    }

    private static String setting(String key) {
        return PreferencesManager.getInstance().getSetting(key, "");
    }
}
