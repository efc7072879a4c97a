/*
 * Concrete, instantiable BaseWallpaperView with no added behavior; both constructors simply
 * forward to the superclass.
 */
package app.wallpaper;

import android.content.Context;
import android.util.AttributeSet;

public class DefaultWallpaperView extends BaseWallpaperView {

    public DefaultWallpaperView(Context context) {
        super(context);
    }

    public DefaultWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
