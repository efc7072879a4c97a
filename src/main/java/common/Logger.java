/*
 * Sends a throwable with its stack trace to the Android error log under tag wallpaper.
 */
package common;

import android.util.Log;

/**
 * Writes caught errors to the Android log.
 */
public abstract class Logger {

    public static void log(Throwable throwable) {
        Log.e("wallpaper", String.valueOf(throwable), throwable);
    }
}
