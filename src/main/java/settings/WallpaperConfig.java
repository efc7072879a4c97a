/*
 * Reads the wallpaper's fixed integers and strings from the app's resources and turns dp into
 * pixels; it asks AppContext for the resources on every call and caches nothing.
 */
package settings;

import android.content.res.Resources;
import android.util.TypedValue;

import app.wallpaper.R;
import common.AppContext;

/**
 * Fixed numbers of the wallpaper, read from res/values.
 */
public abstract class WallpaperConfig {

    private static Resources resources() {
        return AppContext.getContext().getResources();
    }

    public static int getColumns() {
        return resources().getInteger(R.integer.decoration_columns);
    }

    public static int getRows() {
        return resources().getInteger(R.integer.decoration_rows);
    }

    public static int getSizeRatio() {
        return resources().getInteger(R.integer.decoration_size_ratio);
    }

    public static int getSpeedRatio() {
        return resources().getInteger(R.integer.decoration_speed_ratio);
    }

    public static int getBackgroundCount() {
        return resources().getInteger(R.integer.background_count);
    }

    public static String getString(int id) {
        return resources().getString(id);
    }

    /**
     * A dp value in pixels.
     */
    public static float getFloat(float dp) {
        // Multiplies dp by the display density, so at density 3 a value of 10 dp gives 30 px; the
        // float result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources().getDisplayMetrics());
    }
}
