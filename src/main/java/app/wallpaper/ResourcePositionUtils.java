/*
 * Derives the particle scale from a speed level and reads particle origins from a two-level array
 * resource. The outer array is indexed by idx1 to give an inner array, and the inner array is
 * indexed by idx2 to give an int array. That int array is used as x and y only when it has exactly
 * two entries; otherwise the point stays at (0, 0).
 */
package app.wallpaper;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;

import common.AppContext;
import resources.ArrayResources;
import settings.WallpaperConfig;

abstract class ResourcePositionUtils {

    public static float scale(float inputLevel) {
        // With a speed ratio of 100 and an input of 2, this gives 1 * 3 = 3.
        return WallpaperConfig.getSpeedRatio() * 0.01f * (inputLevel * 1.5f);
    }

    public static PointF getPosition(int idx1, int idx2) {
        PointF point = new PointF(0, 0);
        Resources res = AppContext.getContext().getResources();
        TypedArray outer = res.obtainTypedArray(ArrayResources.decorationPositions);

        if (outer.length() == 0) {
            outer.recycle();
            return point;
        }

        int resId = outer.getResourceId(idx1, 0);
        // A zero id for a missing entry skips the lookup and leaves the point at the origin.
        if (resId > 0) {
            TypedArray inner = null;
            try {
                inner = res.obtainTypedArray(resId);
                int pointId = inner.getResourceId(idx2, 0);
                int[] xy = res.getIntArray(pointId);

                if (xy.length == 2) {
                    point.x = xy[0];
                    point.y = xy[1];
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inner != null) inner.recycle();
            }
        }

        outer.recycle();
        return point;
    }
}
