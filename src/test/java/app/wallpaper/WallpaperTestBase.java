/*
 * Gives each wallpaper check a running engine and ways to drive it. start writes ALL_OFF and then
 * the test's settings, adds an accelerometer, and takes the engine through create, surface
 * creation, a 1080 by 1920 surface and visibility in that order. play advances the main looper in
 * 33 ms steps, and settle runs after every step and every put, so frames are finished before
 * pixels are read. start must run first, because the other helpers use service and engine.
 */
package app.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts LiveWallpaperService and its engine as Android does, with every optional layer off unless
 * a test turns it on, and lets the wallpaper's loops and workers run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallpaperTestBase {

    /**
     * Keys not listed here keep their SettingsStore defaults, such as background style 0, no
     * shuffle and no frame.
     */
    static final Object[] ALL_OFF = {
            "background_parallax_v3", 0, "background_layerset_v3", 0, "clock_style_v3", 0,
            "element_style_v3", 0, "magictouch_style_v3", 0, "magictouch_sound_v3", 0,
            "decoration_style_v3", 0, "emoji_items_v3", ""};

    LiveWallpaperService service;
    LiveWallpaperService.WallpaperEngine engine;
    SurfaceHolder holder;

    /** Writes settings as the app's settings screen does: key, value, key, value... */
    void put(Object... keyValues) {
        // Arguments come in pairs, and an odd count throws ArrayIndexOutOfBoundsException; each
        // value must match its key's type in SettingsStore, since an int under a _v4 key would
        // make getFloat throw.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else editor.putString(key, (String) value);
        }
        // commit writes at once, so the store's listeners see the change; settle then lets the
        // view's reaction finish.
        editor.commit();
        settle();
    }

    /** Starts the wallpaper with all optional layers off, then the given settings. */
    DefaultWallpaperView start(Object... keyValues) {
        // ALL_OFF goes first so the test's own settings override it.
        put(ALL_OFF);
        put(keyValues);
        service = Robolectric.setupService(LiveWallpaperService.class);
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // Added before the engine starts, so the tilt sensor has an accelerometer to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        // Lets the first frames be posted, so surface() has a picture.
        play(100);
        return engine.view;
    }

    /** Runs the 33 ms loops for millis of the looper's clock, letting as much real time pass. */
    void play(long millis) {
        // The 33 ms steps round the time up: play(100) runs 4 steps, 132 ms, and play(1000) runs
        // 31 steps, 1023 ms.
        for (long t = 0; t < millis; t += 33) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            settle();
        }
    }

    /** Waits until the view's workers are idle and what they posted to the main thread ran. */
    void settle() {
        // Three rounds, because main-thread work can hand tasks to the workers and the workers can
        // post back to the main thread.
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // put runs before start makes the engine, so at that point only the looper is idled.
            if (engine == null) return;
            DefaultWallpaperView view = engine.view;
            for (ExecutorService executor : new ExecutorService[]{
                    view.executor, view.fastExecutor, view.taskExecutor, view.drawExecutor}) {
                // Busy-waits until every submitted task has completed; a null executor passes the
                // cast and is skipped.
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                while (pool != null && pool.getCompletedTaskCount() < pool.getTaskCount()) Thread.yield();
            }
        }
    }

    /** What the wallpaper last posted to its surface. */
    Bitmap surface() {
        return ShadowBitmapSurfaceHolder.bitmap;
    }

    /** The surface's pixels, row by row. */
    int[] pixels() {
        int[] pixels = new int[surface().getWidth() * surface().getHeight()];
        // The stride is the width, so pixel (x, y) sits at index y * width + x.
        surface().getPixels(pixels, 0, surface().getWidth(), 0, 0, surface().getWidth(), surface().getHeight());
        return pixels;
    }

    /** How many of the surface's pixels have colour. */
    int count(int colour) {
        int count = 0;
        for (int pixel : pixels()) {
            if (pixel == colour) count++;
        }
        return count;
    }

    /** The first x on row y of the surface with colour; -1 when there is none. */
    int leftEdge(int y, int colour) {
        for (int x = 0; x < surface().getWidth(); x++) {
            if (surface().getPixel(x, y) == colour) return x;
        }
        return -1;
    }

    /** Sends an accelerometer reading of x along the device's X axis, as tilting it does. */
    void tilt(float x) {
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // Reaches only the listeners registered at that moment, so with parallax off the reading
        // is lost.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, 0}).build());
    }

    /** The picture of the running wallpaper, as the app takes it. */
    Bitmap picture() {
        // The same call that WallpaperExample saves as its PNG.
        return engine.view.composeFrame(null, engine.view.getSurfaceImageDecoration(), true);
    }
}
