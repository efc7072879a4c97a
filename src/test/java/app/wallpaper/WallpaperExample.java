/*
 * Runs the wallpaper with no settings written, so SettingsStore's defaults apply, by calling the
 * engine's callbacks in Android's order. It lets three seconds of looper time pass and touches
 * once. Then it composes a picture with the same call the test base uses and saves it as a PNG.
 */
package app.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper as Android does, with its default settings, touches it once and writes what
 * it shows to target/wallpaper.png. Run: mvn -B test -Dtest=WallpaperExample
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {

    @Test
    public void run() throws IOException, InterruptedException {
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        LiveWallpaperService.WallpaperEngine engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        // idleFor moves the main looper's clock and runs whatever falls due, so scheduled work
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Only a down event is sent, with no up after it.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 1400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the layers' updates run on the view's own threads: give them time to catch up
        Thread.sleep(500);

        // The same call as picture in WallpaperTestBase, so the image matches what those checks
        // read.
        Bitmap picture = engine.view.composeFrame(null, engine.view.getSurfaceImageDecoration(), true);
        // The target directory must exist, or FileOutputStream throws; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/wallpaper.png");
    }
}
