package de.ixvoza.mobiletv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.ixvoza.mobiletv.activity.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, with Robolectric as its host: the stand-in server, then the
 * launcher activity and the screen it leads to. Prints the texts on screen and writes
 * target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.server();
        Activity screen = Host.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        View root = screen.getWindow().getDecorView();
        System.out.println(screen.getClass().getSimpleName() + " shows: " + Host.visibleTexts(root));

        // 720 by 1280 pixels are the 360 by 640 dp of the @Config qualifiers at xhdpi, where one
        // dp is two pixels. Measuring and laying out by hand gives the root that size before it is
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so this throws when there is no target folder under
        // the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
