/*
 * Checks the decorations: style 3 sends cyan pixels out from its start point, farther in the same
 * time at a higher speed, and none are left with style 0.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParticleLayerTest extends WallpaperTestBase {

    private static final int CYAN = 0xFF00E5FF;

    /** How far the farthest pixel of colour lies from (540, 1536); -1 when there is none. */
    private double spread(int colour) {
        // It starts at -1 so that no match differs from a match at distance 0; only every second
        // pixel is scanned, so a spread is accurate to a pixel or so.
        double spread = -1;
        for (int y = 0; y < 1920; y += 2) {
            for (int x = 0; x < 1080; x += 2) {
                // The centre (540, 1536) is 500 and 800 per mille of 1080 by 1920, the start point
                // of style 3.
                if (surface().getPixel(x, y) == colour) spread = Math.max(spread, Math.hypot(x - 540, y - 1536));
            }
        }
        return spread;
    }

    @Test
    public void decorationsLeaveTheirStylesPointFasterAtHigherSpeed() {
        // decoration style 3 (cyan) starts at point (500, 800) per mille of background 0
        start("decoration_style_v3", 3, "decoration_speed_v4", 0.2f);
        play(600);
        double slow = spread(CYAN);
        assertTrue("slow " + slow, slow >= 0 && slow < 60);

        put("decoration_style_v3", 0);
        play(100);
        assertEquals(-1, spread(CYAN), 0);

        put("decoration_style_v3", 3, "decoration_speed_v4", 1f);
        play(600);
        double fast = spread(CYAN);
        assertTrue("fast " + fast + " slow " + slow, fast > slow + 10);
    }
}
