/*
 * Static holder for the application context, used by code without a Context of its own to reach
 * assets and resources.
 */
package common;

import android.content.Context;

/**
 * The application context, set once by LiveWallpaperService when it is created.
 */
public abstract class AppContext {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // The argument's application context is what gets stored. getContext returns null until
        // this has run.
        AppContext.context = context.getApplicationContext();
    }
}
