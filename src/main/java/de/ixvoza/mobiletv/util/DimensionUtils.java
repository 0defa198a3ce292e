/*
 * Works out pixel sizes for screens, preview images, the phone player and the side panel, plus a
 * tablet check, a 16:9 check and dp-to-pixel conversion. The derived sizes are computed lazily on
 * first call and kept in static fields for the rest of the process, so the activity passed on
 * later calls is ignored. getRealScreenHeight feeds both preview sizes, and getSidePanelWidth
 * builds on getPreviewImageSize, so all of them share whatever state the window was in when the
 * first one ran.
 */
package de.ixvoza.mobiletv.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

public final class DimensionUtils {

    /**
     * Cached derived sizes; zero or null means "not computed yet", so a computed value of 0 is
     * recomputed on every call.
     */
    private static int RealScreenHeight;
    private static Point PreviewImageSize;
    private static Point PreviewImageSizeMatchDay;
    private static Point PlayerSizeMobile;
    private static int SidePanelWidth;

    private static final float RATIO_169 = 16.0f / 9.0f;
    private static final float RATIO_916 = 9.0f / 16.0f;
    private static final float RATIO_43 = 4.0f / 3.0f;

    /**
     * Because the status and title bar heights add up to the content view's top, the result equals
     * heightPixels minus that top. For example, 1920 minus a content top of 72 gives 1848. Before
     * layout the content view's top is still 0, so the full display height would be cached.
     */
    private static int getRealScreenHeight(Activity activity) {
        if (RealScreenHeight == 0) {
            // status bar height
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;

            // title bar height
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int titleBarHeight = contentViewTop - statusBarHeight;

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RealScreenHeight = metrics.heightPixels - (statusBarHeight + titleBarHeight);
        }

        return RealScreenHeight;
    }

    public static int getScreenWidth(Activity activity) {
        Point dimensions = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(dimensions);

        int width = dimensions.x;

        return width;
    }

    public static int getScreenWidth(Context context) {
        Point dimensions = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getSize(dimensions);

        return dimensions.x;
    }

    public static int getScreenHeight(Activity activity) {
        Point dimensions = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(dimensions);

        int height = dimensions.y;

        return height;
    }

    public static int getScreenHeight(Context context) {
        Point dimensions = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getSize(dimensions);

        return dimensions.y;
    }

    public static Point getPreviewImageSize(Activity activity) {
        // Works the available height down to a 16:9 box. Take the real height, remove the action
        // bar if the theme defines one, then remove three default margins and the live-match box.
        // For example, 1848 - 168 - 48 - 300 = 1332 high and (int)(1332 * 16/9) = 2368 wide.
        if (null == PreviewImageSize) {
            int screenHeight = getRealScreenHeight(activity);

            final Resources resources = BaseApplication.Instance.getResources();
            final TypedValue tv = new TypedValue();
            int viewHeight;

            if (BaseApplication.Instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                final int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
                viewHeight = screenHeight - actionBarHeight;
            } else {
                viewHeight = screenHeight;
            }

            int normalPadding = resources.getDimensionPixelSize(R.dimen.margin_default) * 3;
            // The box height resource is chosen by is16_9 only on the first call, because the
            // result is cached.
            int observableHeight = viewHeight - normalPadding - resources.getDimensionPixelSize(is16_9() ? R.dimen.box_live_match_height : R.dimen.box_live_match_height_4_3);
            int width = (int) (observableHeight * RATIO_169);
            int height = observableHeight;

            PreviewImageSize = new Point(width, height);
        }

        return PreviewImageSize;
    }


    static public Point getPreviewImageSizeMatchDay(Activity activity) {
        if (PreviewImageSizeMatchDay == null) {
            // Same idea as getPreviewImageSize, but always with the 16:9 box height, and the
            // action bar height is applied as shown below.
            int viewHeight = getRealScreenHeight(activity);

            final Resources resources = BaseApplication.Instance.getResources();
            final TypedValue tv;
            int actionBarHeight;
            int recyclerMargin = resources.getDimensionPixelSize(R.dimen.margin_default) * 3;
            int matchDayBoxHeight = resources.getDimensionPixelSize(R.dimen.box_live_match_height);

            viewHeight -= recyclerMargin;
            viewHeight -= matchDayBoxHeight;

            tv = new TypedValue();
            if (BaseApplication.Instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
                viewHeight -= actionBarHeight;
                viewHeight -= actionBarHeight;
            }

            int width = (int) (viewHeight * RATIO_169);
            PreviewImageSizeMatchDay = new Point(width, viewHeight);
        }
        return PreviewImageSizeMatchDay;
    }

    public static Point getPhonePlayerSize(Activity activity) {
        if (null == PlayerSizeMobile) {
            int width = getScreenWidth(activity);
            // Height is width * 9/16, truncated: a 1080 px wide screen gives 607 (607.5 cut down).
            int height = (int) (width * RATIO_916);

            PlayerSizeMobile = new Point(width, height);
        }

        return PlayerSizeMobile;
    }

    public static int getSidePanelWidth(Activity activity) {
        // The remaining width beside the preview: display width minus three default margins minus
        // the cached preview width. This reuses getPreviewImageSize, so that cache is filled first
        // if it is empty.
        if (0 == SidePanelWidth) {
            Resources resources = BaseApplication.Instance.getResources();

            SidePanelWidth = resources.getDisplayMetrics().widthPixels;
            SidePanelWidth -= resources.getDimensionPixelSize(R.dimen.margin_default) * 3;
            SidePanelWidth -= getPreviewImageSize(activity).x;
        }

        return SidePanelWidth;
    }

    public static boolean isTablet() {
        Configuration config = BaseApplication.Instance.getResources().getConfiguration();
        // smallestScreenWidthDp is independent of orientation, so a device counts as a tablet in
        // both portrait and landscape.
        if ((config.smallestScreenWidthDp >= 600)) {
            return true;
        }

        return false;
    }

    public static boolean is16_9() {
        Display display;
        Point size;
        float aspectRatio;
        float diff16_9;
        float diff9_16;
        float diff4_3;
        WindowManager wm;

        wm = (WindowManager) BaseApplication.Instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        display = wm.getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        // Width over height of the current display size, e.g. 1920x1080 gives about 1.778 and
        // 1024x768 gives about 1.333.
        aspectRatio = (float) size.x / size.y;

        diff16_9 = Math.abs(aspectRatio - RATIO_169);
        diff9_16 = Math.abs(aspectRatio - RATIO_916);
        // Portrait and landscape 4:3 are both covered by taking the closer of 4/3 and 3/4. On a
        // tie with 16:9 or 9:16, the check below returns true.
        diff4_3 = Math.min(Math.abs(aspectRatio - RATIO_43), Math.abs(aspectRatio - 1 / RATIO_43));

        // return true if viewports ratio is closer to 16:9 or 9:16 than to 4:3 or 3:4
        return Math.min(diff16_9, Math.min(diff9_16, diff4_3)) == diff16_9 || Math.min(diff16_9, Math.min(diff9_16, diff4_3)) == diff9_16;
    }


    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display density and truncates, e.g. 10 dp at density 2.625 gives 26 px.
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }
}
