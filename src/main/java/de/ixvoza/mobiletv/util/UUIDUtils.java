/*
 * Gets the WebView default user agent once and caches it for the process. The WebView is created
 * on BaseApplication.Handler while the caller waits on a latch, and a fixed fallback string
 * replaces a missing or empty result.
 */
package de.ixvoza.mobiletv.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.common.base.Strings;

import de.ixvoza.mobiletv.BaseApplication;

import java.util.concurrent.CountDownLatch;

public abstract class UUIDUtils {

    private static String UserAgent;

    /**
     * Retrieve the default User Agent string from
     * the device, used by webview. NOTE: do not call
     * from the main thread as sync webview create
     * call can deadlock.
     *
     * @return browser user agent
     */
    public synchronized static String retrieveOriginalUserAgent() {
        // synchronized in order to avoid multiple webview inits
        if (UserAgent == null) {
            // One-element array and latch carry the settings back from the posted runnable to this
            // thread.
            CountDownLatch waiter = new CountDownLatch(1);
            final WebSettings[] settings = new WebSettings[1];

            BaseApplication.Handler.post(() -> {
                try {
                    settings[0] = new WebView(
                            BaseApplication.Instance
                    ).getSettings();
                } catch (RuntimeException e) {

                }
                // Counted down even when WebView creation throws, so the waiting caller is always
                // released.
                waiter.countDown();
            });

            try {
                // An interrupt ends the wait early; settings may then be null and the fallback
                // below applies.
                waiter.await();
            } catch (Exception e) {

            }

            if (settings[0] != null) {
                UserAgent = settings[0].getUserAgentString();
            }

            if (Strings.isNullOrEmpty(UserAgent)) {
                UserAgent = "Mozilla/5.0 (Linux; U; Android 3.0; de-de; tablet fallback user agent)";
            }
        }

        return UserAgent;
    }
}
