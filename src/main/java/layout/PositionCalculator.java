/*
 * Turns a place index into an item centre on a 3 x 3 grid of anchor positions.
 */
package layout;

import android.graphics.PointF;

public abstract class PositionCalculator {

    /**
     * The places form a 3 x 3 grid read row by row: index 0 is top left, 4 the centre and 8 bottom
     * right. The returned centre keeps the item inside the area.
     */
    public static PointF calculate(int index, float width, float height, float itemWidth, float itemHeight) {
        int column = index % 3;
        // The row wraps with % 3, so index 9 lands back at top left. For example, index 4 with a
        // 100 x 100 item in 300 x 300 gives (150, 150).
        int row = index / 3 % 3;
        return new PointF(itemWidth / 2 + column * (width - itemWidth) / 2,
                itemHeight / 2 + row * (height - itemHeight) / 2);
    }
}
