/*
 * Checks the name overlay by the bounding box of its colour: placement, size, typeface, pattern
 * shading and removal of the text.
 */
package app.wallpaper;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;

public class TextOverlayTest extends WallpaperTestBase {

    /** The bounds of the surface's pixels of colour; empty when there is none. */
    private Rect box(int colour) {
        // The box starts inverted, so isEmpty holds until a pixel matches; a single match still
        // leaves it empty, because left equals right.
        Rect box = new Rect(1080, 1920, 0, 0);
        for (int y = 0; y < 1920; y += 2) {
            for (int x = 0; x < 1080; x += 2) {
                if (surface().getPixel(x, y) == colour) {
                    // Only even x and y are scanned, so the edges are found to within a pixel.
                    box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
                }
            }
        }
        return box;
    }

    @Test
    public void nameIsDrawnWhereAndHowItIsSet() {
        int pink = 0xFFFF4081;
        start("yourname_text_v3", "Ann", "yourname_color_v3", 1, "yourname_position_v3", 4,
                "yourname_size_v4", 0f);
        Rect centre = box(pink);
        assertTrue(Math.abs(centre.centerX() - 540) < 40 && Math.abs(centre.centerY() - 960) < 40);

        put("yourname_size_v4", 1f, "yourname_position_v3", 0);
        play(100);
        Rect large = box(pink);
        assertTrue(large.height() > centre.height() * 2 && large.left < 40 && large.top < 40);

        // typeface 1 is the serif family, wider than the default
        put("yourname_typeface_v3", 1);
        play(100);
        assertTrue(box(pink).width() > large.width() + 50);

        // the pattern shades the text: pattern 1 is orange, which the colour lightens
        put("yourname_pattern_v3", 1, "yourname_text_v3", "Ann+Bo");
        play(100);
        // With a pattern, the plain colour no longer appears, only the shaded one.
        assertTrue(box(pink).isEmpty());
        Rect lines = box(0xFFFF8181);
        // The longer text must stand more than one and a half times as tall as the box at full
        // size.
        assertTrue(lines.height() > large.height() * 3 / 2);

        put("yourname_text_v3", "");
        play(100);
        assertTrue(box(0xFFFF8181).isEmpty());
    }
}
