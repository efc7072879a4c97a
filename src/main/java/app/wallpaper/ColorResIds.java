/*
 * Four color ids set in a static initializer; because they are assigned there, they are not
 * compile-time constants and are not inlined into callers.
 */
package app.wallpaper;

/**
 * Resource ids used by the wallpaper.
 */
public abstract class ColorResIds {

    public static final int colorSurface;
    public static final int colorAccent;
    public static final int colorBackground;
    public static final int colorText;

    static {
        colorSurface = 2131099702;
        colorAccent = 2131099704;
        colorBackground = 2131099706;
        colorText = 2131099708;
    }
}
