/*
 * Checks the moving elements: a style draws pink elements that stand still at speed 0 and move at
 * speed 1, grow in count and area with number and size, and vanish with style 0.
 */
package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ElementLayerTest extends WallpaperTestBase {

    private static final int PINK = 0xFFE91E63;

    @Test
    public void elementsOfTheStyleMoveAndFollowNumberSizeAndSpeed() {
        start("element_style_v3", 2, "element_number_v4", 0.5f, "element_size_v4", 0f,
                "element_size_delta_v4", 0f, "element_speed_v4", 0f);
        int few = count(PINK);
        assertTrue(few > 0);
        int[] still = pixels();
        play(300);
        // At speed 0, every pixel is unchanged after 300 ms.
        assertArrayEquals(still, pixels());

        put("element_speed_v4", 1f);
        play(100);
        int[] moving = pixels();
        play(100);
        assertFalse(Arrays.equals(moving, pixels()));

        put("element_number_v4", 1f);
        play(100);
        int many = count(PINK);
        // This uses integer arithmetic, so with few at 41, many must exceed 61.
        assertTrue(many > few * 3 / 2);

        put("element_size_v4", 1f);
        play(100);
        assertTrue(count(PINK) > many * 3);

        put("element_style_v3", 0);
        play(100);
        assertEquals(0, count(PINK));
    }
}
