/*
 * Built-in background bitmaps and their shuffle timing. load decodes a style's asset through
 * BackgroundCalculator, and frameDelay turns a shuffle setting into a delay.
 */
package app.wallpaper;

import android.graphics.Bitmap;

import layout.BackgroundCalculator;

/**
 * Built-in backgrounds, read from assets as background/background<style>.lwp.
 */
public abstract class BitmapLoader {

    // Shuffle delays in ms, indexed by the background_shuffle_v3 value. 0 is off.
    private static final long[] FRAME_DELAYS = {0, 5000, 30000, 60000, 300000};

    /**
     * Each call decodes a new bitmap, which the caller owns. Null when there is no such style.
     */
    public static Bitmap load(int style) {
        return BackgroundCalculator.loadAsset("background/background" + style + ".lwp");
    }

    /**
     * shuffle must be 0 to 4, and any other value throws ArrayIndexOutOfBoundsException. For
     * example, 2 gives 30000 ms.
     */
    public static long frameDelay(int shuffle) {
        return FRAME_DELAYS[shuffle];
    }
}
