/*
 * Checks the emoji layer: the items are drawn as black text that moves at speed 1, covers more
 * pixels with a larger number and size, and disappears when the items text is empty.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class EmojiLayerTest extends WallpaperTestBase {

    /** Emoji are drawn as text in the paint's black. */
    private static final int BLACK = 0xFF000000;

    @Test
    public void emojiAreDrawnAsTextMoveAndFollowNumberAndSize() {
        start("emoji_items_v3", "\uD83D\uDE00\u2605", "emoji_animation_v3", 1, "emoji_number_v4", 0.25f,
                "emoji_size_v4", 0f, "emoji_speed_v4", 1f);
        int few = count(BLACK);
        assertTrue(few > 0);
        int[] before = pixels();
        play(100);
        // Any pixel changing within 100 ms shows that the animation runs.
        assertFalse(Arrays.equals(before, pixels()));

        put("emoji_number_v4", 1f);
        play(100);
        int many = count(BLACK);
        assertTrue(many > few * 2);

        put("emoji_size_v4", 1f);
        play(100);
        assertTrue(count(BLACK) > many * 3);

        put("emoji_items_v3", "");
        play(100);
        assertEquals(0, count(BLACK));
    }
}
