/*
 * Static helpers that TextOverlay uses to turn numeric setting ids into drawing inputs: a color
 * parsed from the color-name string array at that index, a position, a scaled text size, an image
 * asset and a typeface.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;

import common.AppContext;
import resources.ArrayResources;
import layout.BackgroundCalculator;
import layout.PositionCalculator;

// Helper methods used by TextOverlay
abstract class OverlayHelpers {

    public static int resolveColor(int id) {
        return Color.parseColor(AppContext.getContext().getResources().getStringArray(ArrayResources.colorNames)[id]);
    }

    public static PointF computePosition(int id, float overlayWidth, float overlayHeight, float textWidth, float textHeight) {
        return PositionCalculator.calculate(id, overlayWidth, overlayHeight, textWidth, textHeight);
    }

    public static float scaleTextSize(float baseSize, float overlayWidth) {
        // Grows linearly with both inputs; e.g. baseSize 1 and width 1000 give (0.16 + 0.06) *
        // 1000 * 1.7 = 374.
        return (baseSize * 0.16f + 0.06f) * overlayWidth * 1.7f;
    }

    public static Bitmap loadBitmap(int id) {
        return BackgroundCalculator.loadAsset("yourname/yourname" + id + ".lwp");
    }

    public static Typeface loadTypeface(int id) {
        return BackgroundCalculator.loadTypeface(id);
    }
}
