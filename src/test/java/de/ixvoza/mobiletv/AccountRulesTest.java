package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import de.ixvoza.mobiletv.activity.RegistrationActivity;
import de.ixvoza.mobiletv.activity.SplashActivity;
import de.ixvoza.mobiletv.api.DNSNetApiManager;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.model.FeatureTag;
import de.ixvoza.mobiletv.model.dnsnet.LoginStatus;
import de.ixvoza.mobiletv.model.dnsnet.RegisterStatus;
import de.ixvoza.mobiletv.model.dnsnet.RequestSuccessResponse;
import de.ixvoza.mobiletv.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths registration, login, PIN, voucher and session rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void registerTellsANewAnAlreadyRegisteredAndARefusedAddressApart() {
        // Three outcomes from one call: a new address, one the server already holds, and a string
        // without @ that it refuses.
        Host.server();
        assertEquals(RegisterStatus.SUCCESS, DNSNetApiManager.register("regel-neu@example.de").blockingFirst());
        assertEquals(RegisterStatus.EMAIL_ALREADY_REGISTERED, DNSNetApiManager.register("kunde@example.de").blockingFirst());
        assertEquals(RegisterStatus.FAILED, DNSNetApiManager.register("kein-at-zeichen").blockingFirst());
    }

    @Test
    public void onlyAnAcceptedLoginKeepsTokenFeatureTagsAndSubscriber() {
        Host.server();
        // login() takes its credentials from the stored LOGIN_AUTH_PREF value, not from
        // parameters.
        storeLogin("kunde@example.de", "falsch99");
        assertEquals(LoginStatus.ACCESS_DENIED, DNSNetApiManager.login().blockingFirst());
        // After a refusal nothing from the session is kept: the token is empty, no feature tag is
        // set and hasMsisdn is false.
        assertEquals("", PreferencesManager.getInstance().getSetting(Constants.TOKEN_PREF, ""));
        assertFalse(FeatureTagController.hasFeatureTag(FeatureTag.TIME_SHIFT));
        assertFalse(UserController.hasMsisdn());

        storeLogin("kunde@example.de", "geheim12");
        assertEquals(LoginStatus.SUCCESS, DNSNetApiManager.login().blockingFirst());
        assertFalse(PreferencesManager.getInstance().getSetting(Constants.TOKEN_PREF, "").isEmpty());
        // The account has TIME_SHIFT but not NPVR, so the tags follow the server's answer and are
        // not all set.
        assertTrue(FeatureTagController.hasFeatureTag(FeatureTag.TIME_SHIFT));
        assertFalse(FeatureTagController.hasFeatureTag(FeatureTag.NPVR));
        assertTrue(UserController.hasMsisdn());
    }

    @Test
    public void aStoredLoginTheServerRefusesOpensRegistrationWithLoginFailed() {
        // A refused stored login leads to the registration screen rather than the main screen,
        // with the login_failed toast.
        Activity next = Host.mainScreen("kunde@example.de", "falsch99");

        assertTrue(next instanceof RegistrationActivity);
        assertEquals(next.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPinOrVoucherOfTheWrongFormIsRefusedInTheStep() {
        String email = "regel-form@example.de";
        // Without a stored login, the splash screen opens the registration, whose first step takes
        // the email.
        Activity registration = Host.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Host.enter(registration, email);
        // The PIN has six digits (the next test formats it with %06d), so five digits keep the
        // screen on the PIN step with PIN_INVALID_TEXT.
        Host.enter(registration, "12345");
        assertStep(registration, R.string.PIN_SCREEN_DISPLAY_TEXT, R.string.PIN_INVALID_TEXT);

        Host.enter(registration, Host.server().lastPin(email));
        Host.enter(registration, "sicher12");
        // The positive button of the dialog after the password leads to the voucher step; idle
        // runs the posted transition.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // KINO2024 is accepted in another test, so it is the hyphenated form that keeps the
        // voucher step with VOUCHER_EMPTY_MESSAGE.
        Host.enter(registration, "KINO-024");
        assertStep(registration, R.string.VOUCHER_SCREEN_DISPLAY_TEXT, R.string.VOUCHER_EMPTY_MESSAGE);
    }

    @Test
    public void aWrongPinSetsNoPasswordAndStoresNoLogin() {
        String email = "regel-pin@example.de";
        Host.server();
        DNSNetApiManager.register(email).blockingFirst();
        // A PIN that always differs from the issued one: one more, wrapped into six digits, so
        // 004711 becomes 004712 and 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(Host.server().lastPin(email)) + 1) % 1000000);

        // The server's error text reaches the caller unchanged through getError.
        RequestSuccessResponse answer = DNSNetApiManager.setPassword(email, wrong, "sicher12").blockingFirst().getValue();
        assertFalse(answer.isSuccess());
        assertEquals("Wrong PIN", answer.getError());
        assertEquals("", PreferencesManager.getInstance().getSetting(Constants.LOGIN_AUTH_PREF, ""));
    }

    private static void storeLogin(String email, String password) {
        // Stores the credentials in the form login() reads them: makeAuthorizationValue of
        // email:password.
        PreferencesManager.getInstance().setSetting(Constants.LOGIN_AUTH_PREF, StringUtil.makeAuthorizationValue(email + ":" + password));
    }


    private static void assertStep(Activity registration, int title, int toast) {
        // Checks the toast first, then that the title still shows the expected step.
        assertEquals(registration.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals(registration.getString(title), ((TextView) registration.findViewById(R.id.titleTv)).getText().toString());
    }
}
