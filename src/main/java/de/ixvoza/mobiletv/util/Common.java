/*
 * Static helpers for screen measurements and for formatting and timing Joda instants. The
 * measurement helpers read resources through the application instance held in
 * BaseApplication.Instance.
 */
package de.ixvoza.mobiletv.util;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import de.ixvoza.mobiletv.BaseApplication;

import org.joda.time.ReadableInstant;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This class provides some helper functions.
 *
 */
public class Common {
    /**
     * Joda formatters are immutable and thread-safe, so shared static instances are reused for
     * every call.
     */
    private static final DateTimeFormatter HourMinFormatter = DateTimeFormat.forPattern("HH:mm");
    private static final DateTimeFormatter DateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.Instance.getResources().getDisplayMetrics());
    }

    public static int getDisplayWidth(){
        WindowManager wm = (WindowManager) BaseApplication.Instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width of the default display in pixels.
        return size.x;
    }

    public static int getActionBarHeight() {
        // Stays 0 when the theme does not resolve the actionBarSize attribute.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (BaseApplication.Instance.getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, BaseApplication.Instance.getApplicationContext().getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    /**
     * @return size of status bar
     */
    public static int getStatusBarHeight() {
        // Stays 0 when the platform has no status_bar_height dimension, since getIdentifier then
        // returns 0.
        int result = 0;
        int resourceId = BaseApplication.Instance.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = BaseApplication.Instance.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Translate a Joda DateTime into a time representation.
     *
     * @param readableInstantTime The DateTime.
     * @return A time string like "12:00".
     */
    public static String extractHourMinFromDateTime(ReadableInstant readableInstantTime) {
        return HourMinFormatter.print(readableInstantTime);
    }

    public static String extractDate(ReadableInstant date) {
        return DateFormatter.print(date);
    }

    public static int calculateProgress(ReadableInstant start, ReadableInstant end, ReadableInstant now) {
        // Elapsed seconds divided as floats by total seconds, times 100 and rounded: start 20:00,
        // end 21:00, now 20:15 gives 900 / 3600 * 100 = 25. The result is not clamped, so it is
        // negative before the start and above 100 after the end.
        return Math.round(Seconds.secondsBetween(start, now).getSeconds() / (float) Seconds.secondsBetween(start, end).getSeconds() * 100);
    }
}
