/*
 * Shared driver for the Robolectric tests. server() starts StandInServer and mainScreen() stores a
 * login, then follows SplashActivity to the activity it starts. waitUntil() runs the main looper
 * between real sleeps, so work on the io threads can post its results. next(), enter() and
 * drawer() rely on it or on a single idle, so each returns only after the UI work it caused has
 * run. layout() and visibleTexts() lay a screen out at a fixed size and read back what it shows.
 */
package de.ixvoza.mobiletv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.activity.SplashActivity;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** What the tests and the start example share: the stand-in server, waiting, following activities. */
public final class Host {

    private Host() {
    }

    /** Starts the stand-in server once; the app's API classes read its address when they load. */
    public static StandInServer server() {
        try {
            // Every call goes through StandInServer.start(). A checked failure is rethrown as an
            // unchecked IllegalStateException, so callers need no throws clause.
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a login as the registration does, then starts the app: the main screen after login. */
    public static Activity mainScreen(String email, String password) {
        // Runs before the preferences and the activity, so the API classes load with the server's
        // address.
        server();
        PreferencesManager preferences = PreferencesManager.getInstance();
        preferences.setSetting(Constants.LOGIN_AUTH_PREF, StringUtil.makeAuthorizationValue(email + ":" + password));
        preferences.setSetting(Constants.ACCOUNT_EMAIL_PREF, email);
        // setup() creates, starts and resumes SplashActivity. next() then returns the activity
        // that SplashActivity starts, not the splash screen itself.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Runs the main looper until the condition holds, while the app's io threads answer. */
    public static void waitUntil(BooleanSupplier condition) {
        // Counted in sleeps: under Robolectric, System.currentTimeMillis() is its paused clock.
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            // The budget is counted in 20 ms sleeps. With waited values 0, 20, … up to 15000, that
            // is at most 751 sleeps before the AssertionError. A condition that is already true
            // costs no sleep.
            if (waited > 15000) {
                throw new AssertionError("timed out");
            }
            // Runs everything due on the main looper, including results the io threads posted
            // during the last sleep, before the condition is tested again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle after success runs callbacks posted by the step that made the condition
        // true. This is why waitUntil(() -> true) serves the tests as "idle the main looper once".
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, then creates, starts and resumes that one. */
    public static Activity next(Activity from) {
        // The lambda may only capture effectively final locals, so a one-slot array carries the
        // intent out. getNextStartedActivity() removes the intent it returns, so it must be kept
        // from the same call that saw it.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(next[0]);
        // The started intent is passed on, so the built activity sees the extras the app put into
        // it.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // The class is resolved from the explicit intent's component name. An unknown class
            // becomes an IllegalStateException.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the drawer menu's entry at that position (menuLL's children). */
    public static void drawer(Activity main, int child) {
        ((LinearLayout) main.findViewById(R.id.menuLL)).getChildAt(child).performClick();
        // The idle lets the click's posted work, such as starting another activity, run before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out larger than Robolectric's default, so lists bind more rows. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact specs of 800 by 2400 pixels force one full measure and layout pass, whatever
        // window size Robolectric gave the decor view. The idle then lets layout-triggered posts
        // finish.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 2400);
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /** Types into a registration step's field, presses next and waits until the step has its answer. */
    public static void enter(Activity registration, String text) {
        ((EditText) registration.findViewById(R.id.inputEt)).setText(text);
        registration.findViewById(R.id.nextButton).performClick();
        // The wait ends once the progress bar is GONE or INVISIBLE. The bar is taken as the sign
        // that the step's request is still pending.
        waitUntil(() -> registration.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // An INVISIBLE or GONE view hides its whole subtree, so the recursion stops here with an
        // empty list.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped. A shown view adds its own text before its children's, which
        // gives a depth-first pre-order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
