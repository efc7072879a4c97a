/*
 * Thin static forwarders: each passes its id straight to WallpaperConfig and returns that lookup's
 * result.
 */
package app.wallpaper;

import settings.WallpaperConfig;

abstract class DimenUtils {

    public static String resolveString(int id) {
        return WallpaperConfig.getString(id);
    }
	
	  public static float resolveFloat(float id) {
        return WallpaperConfig.getFloat(id);
    }
}
