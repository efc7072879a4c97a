/*
 * Holds the ids of two integer resources, copied from R when the class loads; an id still needs
 * Resources.getInteger to give its number.
 */
package resources;

import app.wallpaper.R;

/**
 * Integer resource ids used by the wallpaper.
 */
public abstract class IntResources {

    public static final int layerSetCount;
    public static final int parallaxPadding;

    static {
        // Read from the generated R class, so they follow resource changes.
        layerSetCount = R.integer.layer_set_count;
        parallaxPadding = R.integer.parallax_padding;
    }
}
