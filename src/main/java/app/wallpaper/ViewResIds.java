package app.wallpaper;

/**
 * Utility class for view resource ids used by the wallpaper.
 */
public abstract class ViewResIds {

    public static final int previewViewId;

    static {
        // Read from the generated R class, so it follows resource changes.
        previewViewId = R.id.preview_view;
    }

}
