/*
 * Checks the background settings by reading the frames the wallpaper posts: the picture a style
 * shows, that shuffle moves to another style after each delay and stops when turned off, and that
 * parallax shifts the picture with the tilt and stops listening when turned off.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import org.junit.Test;

import settings.SettingsManager;

public class BackgroundTest extends WallpaperTestBase {

    /** The colour of background 0's disc. */
    private static final int DISC = 0xFF5C6BC0;

    @Test
    public void styleShowsThatPictureCoveringTheSurface() {
        start();
        put("background_style_v3", 2);
        play(100);
        // background 2's field in both corners, its disc in the middle
        assertEquals(0xFFB71C1C, surface().getPixel(0, 0));
        assertEquals(0xFFB71C1C, surface().getPixel(1079, 1919));
        assertEquals(0xFFEF5350, surface().getPixel(540, 960));
    }

    @Test
    public void shuffleChangesTheBackgroundAfterEachDelay() throws InterruptedException {
        start("background_shuffle_v3", 1);
        // Shuffle delays are waited out with Thread.sleep in real time, since play advances only
        // the looper's clock.
        long delay = BitmapLoader.frameDelay(1);
        int first = SettingsManager.getInstance().getInt("background_style_v3");
        play(100);
        // Before a delay has passed, the style stays as it was.
        assertEquals(first, SettingsManager.getInstance().getInt("background_style_v3"));

        Thread.sleep(delay);
        play(100);
        int second = SettingsManager.getInstance().getInt("background_style_v3");
        assertNotEquals(first, second);
        int field = surface().getPixel(0, 0);

        Thread.sleep(delay);
        play(100);
        assertNotEquals(second, SettingsManager.getInstance().getInt("background_style_v3"));
        // The second change must also show a different field at the corner, which proves the
        // switch reaches the picture.
        assertNotEquals(field, surface().getPixel(0, 0));

        // With shuffle off, the style in force is kept however long the wait.
        put("background_shuffle_v3", 0);
        int kept = SettingsManager.getInstance().getInt("background_style_v3");
        Thread.sleep(delay);
        play(100);
        assertEquals(kept, SettingsManager.getInstance().getInt("background_style_v3"));
    }

    @Test
    public void parallaxMovesTheBackgroundWithTheTiltWithinItsMargin() {
        start("background_parallax_v3", 1);
        play(100);
        int still = leftEdge(960, DISC);

        tilt(5);
        play(1000);
        // At 50 per mille of 1080 the margin is 54 px; a bound of 55 leaves a pixel for rounding,
        // and more than 10 shows the tilt took effect.
        int moved = leftEdge(960, DISC) - still;
        // the margin is 50 per mille of the 1080 wide picture
        assertTrue("moved by " + moved, moved > 10 && moved <= 55);

        put("background_parallax_v3", 0);
        play(100);
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // With parallax off the tilt listener is unregistered, so the opposite tilt below leaves
        // the disc where it stopped.
        assertFalse(shadowOf(sensors).hasListener(engine.view.tiltSensor.sensorListener));
        int stopped = leftEdge(960, DISC);
        tilt(-5);
        play(500);
        assertEquals(stopped, leftEdge(960, DISC));
    }
}
