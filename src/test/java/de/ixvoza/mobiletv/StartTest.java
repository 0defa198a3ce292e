package de.ixvoza.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import de.ixvoza.mobiletv.activity.RegistrationActivity;
import de.ixvoza.mobiletv.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredLoginTheLauncherOpensTheEmailStep() {
        Host.server();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity next = Host.next(splash);

        assertTrue(next instanceof RegistrationActivity);
        // A finishing launcher is not left on the back stack under the e-mail step.
        assertTrue(splash.isFinishing());
        assertEquals(next.getString(R.string.LOGIN_EMAIL_SCREEN_DISPLAY_TEXT),
                ((TextView) next.findViewById(R.id.titleTv)).getText().toString());
    }
}
