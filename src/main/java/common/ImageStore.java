/*
 * Static loaders for clock bitmaps and the shared decoration sheet. loadSet decodes fresh bitmaps
 * on every call, while getBitmap caches the sheet for all callers.
 */
package common;

import android.graphics.Bitmap;

import layout.BackgroundCalculator;

/**
 * Clock sets and the decoration sprite sheet, read from assets.
 */
public abstract class ImageStore {

    private static Bitmap spriteSheet;

    /**
     * Six new bitmaps of clock set: background, dial, rim, hour, minute and second hand, read from
     * clock/clock<set>_<slot>.lwp.
     */
    public static Bitmap[] loadSet(int set) {
        // Missing slots become null entries, and the array always has six.
        Bitmap[] bitmaps = new Bitmap[6];
        for (int slot = 0; slot < bitmaps.length; slot++) {
            bitmaps[slot] = BackgroundCalculator.loadAsset("clock/clock" + set + "_" + slot + ".lwp");
        }
        return bitmaps;
    }

    /**
     * The decoration sprite sheet, a grid of WallpaperConfig's columns by rows, loaded once.
     */
    public static synchronized Bitmap getBitmap() {
        // Synchronized, so two threads can't both decode the sheet. A missing asset leaves it
        // null, and it is retried on the next call.
        if (spriteSheet == null) {
            spriteSheet = BackgroundCalculator.loadAsset("decoration/decoration.lwp");
        }
        return spriteSheet;
    }
}
