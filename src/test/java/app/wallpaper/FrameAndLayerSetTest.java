/*
 * Checks that the frame is drawn above the clock, and that a layer set shows as many of its layers
 * as set, each moved by its own depth when tilted.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameAndLayerSetTest extends WallpaperTestBase {

    private static final int FIELD = 0xFF1A237E;
    private static final int[] SET_1 = {0xFF4DB6AC, 0xFF26A69A, 0xFF00796B};
    // rows of background 0 where layers 0, 1 and 2 of set 1 lie
    private static final int[] ROWS = {1300, 1560, 1800};

    @Test
    public void frameIsDrawnOverEverythingUntilRemoved() {
        start("background_frame_v3", 1, "clock_style_v3", 1, "clock_position_v3", 0, "clock_size_v4", 0f);
        // The clock at top left would show its rim at (3, 108), so the frame's colour there proves
        // the frame lies on top.
        assertEquals(0xFFFFD700, surface().getPixel(3, 108));
        assertEquals(0xFFFFD700, surface().getPixel(1075, 1915));
        assertEquals(0xFF5C6BC0, surface().getPixel(540, 960));

        put("background_frame_v3", 0);
        play(100);
        assertEquals(0xFF424242, surface().getPixel(3, 108));
        assertEquals(FIELD, surface().getPixel(1075, 1915));
    }

    @Test
    public void layerSetShowsItsLayersWhichMoveByTheirDepthWithTheTilt() {
        start("background_layerset_v3", 1, "background_layers_v3", 3, "background_parallax_v3", 1);
        for (int i = 0; i < 3; i++) assertEquals(SET_1[i], surface().getPixel(540, ROWS[i]));

        put("background_layers_v3", 2);
        play(100);
        assertEquals(SET_1[1], surface().getPixel(540, ROWS[1]));
        // With two layers, layer 2's row falls back to background 0's field.
        assertEquals(FIELD, surface().getPixel(540, ROWS[2]));

        tilt(5);
        play(1000);
        int back = leftEdge(ROWS[0], SET_1[0]);
        // 20 and 50 per mille of 1080 are 21.6 and 54 px, hence the bounds 22 and 54; the front
        // layer must also move more than 20 px farther than the back one.
        int front = leftEdge(ROWS[1], SET_1[1]);
        // depths 20 and 50 per mille of the 1080 wide rect at full tilt
        assertTrue("moved " + back + " and " + front, back > 10 && back <= 22 && front > back + 20 && front <= 54);
    }
}
