/*
 * Holds the ids of the wallpaper's array resources, copied from R when the class loads; callers
 * still resolve each id through Resources to read the array.
 */
package resources;

import app.wallpaper.R;

/**
 * Array resource ids used by the wallpaper.
 */
public abstract class ArrayResources {

    public static final int colorNames;
    public static final int decorationPositions;
    public static final int layerSetValues;

    static {
        // Read from the generated R class, so they follow resource changes.
        colorNames = R.array.color_names;
        decorationPositions = R.array.decoration_positions;
        layerSetValues = R.array.layer_set_values;
    }
}
