/*
 * Turns a size factor into a length, from 20% of the width at 0 to 80% at 1, and turns a position
 * index into a centre point for a square of that length.
 */
package app.wallpaper;

import android.graphics.PointF;

import layout.PositionCalculator;

abstract class PositionUtils {
    public static float computeSize(float factor, float width) {
        return (0.2f + 0.6f * factor) * width;
    }

    public static PointF computePosition(int index, float width, float height, float size) {
        return PositionCalculator.calculate(index, width, height, size, size);
    }
}
