/*
 * Checks the engine's life cycle: the frame rate while visible, redrawing at a new surface size,
 * and that hiding or destroying the surface stops the frames, with hiding also releasing the tilt
 * sensor.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;

import org.junit.Test;

public class LiveWallpaperServiceTest extends WallpaperTestBase {

    @Test
    public void drawsAboutThirtyFramesASecondFollowsSizeAndStops() {
        start("background_parallax_v3", 1);
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(engine.view.tiltSensor.sensorListener));
        int before = ShadowBitmapSurfaceHolder.posted;
        play(1000);
        int frames = ShadowBitmapSurfaceHolder.posted - before;
        // At one frame per 33 ms, the 1023 ms of looper time in play(1000) give about 31 frames;
        // the range allows a few more or fewer.
        assertTrue("frames in a second: " + frames, frames >= 28 && frames <= 32);

        // turned to landscape: the background still covers the surface, its disc in the middle
        ShadowBitmapSurfaceHolder.width = 1280;
        ShadowBitmapSurfaceHolder.height = 720;
        // With the last bitmap cleared, the checks below can only read a frame posted after the
        // change.
        ShadowBitmapSurfaceHolder.bitmap = null;
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
        play(200);
        assertEquals(1280, engine.view.frameBuffer.getWidth());
        assertEquals(0xFF1A237E, surface().getPixel(0, 0));
        assertEquals(0xFF1A237E, surface().getPixel(1279, 719));
        assertEquals(0xFF5C6BC0, surface().getPixel(640, 360));

        engine.onVisibilityChanged(false);
        // play(100) first lets a frame already under way be posted, so only later frames are
        // counted.
        play(100);
        int hidden = ShadowBitmapSurfaceHolder.posted;
        play(300);
        assertEquals(hidden, ShadowBitmapSurfaceHolder.posted);
        assertFalse(shadowOf(sensors).hasListener(engine.view.tiltSensor.sensorListener));

        engine.onVisibilityChanged(true);
        play(300);
        // Showing the surface again resumes the frames and registers the tilt listener again.
        assertTrue(ShadowBitmapSurfaceHolder.posted > hidden);
        assertTrue(shadowOf(sensors).hasListener(engine.view.tiltSensor.sensorListener));

        engine.onSurfaceDestroyed(holder);
        play(100);
        int destroyed = ShadowBitmapSurfaceHolder.posted;
        play(300);
        assertEquals(destroyed, ShadowBitmapSurfaceHolder.posted);
    }

    @Test
    public void pictureShowsBackgroundWithLayersOverIt() {
        start("clock_style_v3", 1);
        Bitmap picture = picture();
        assertEquals(1080, picture.getWidth());
        assertEquals(1920, picture.getHeight());
        // background 0's field at the corner, the clock's rim over the background's disc
        assertEquals(0xFF1A237E, picture.getPixel(10, 10));
        assertEquals(0xFF424242, picture.getPixel(280, 960));
        // Composed with null, null and false, the same point shows the background's disc, so the
        // rim comes from what the picture call adds.
        assertEquals(0xFF5C6BC0, engine.view.composeFrame(null, null, false).getPixel(280, 960));
    }
}
