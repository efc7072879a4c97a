package app.wallpaper;

/**
 * Resource id used by the wallpaper.
 */
public abstract class StringResIds {

    public static final int defaultStringId;

    static {
        // A literal int, not read from the generated R class.
        defaultStringId = 2131951625;
    }

}
