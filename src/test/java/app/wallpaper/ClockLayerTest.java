/*
 * Checks the clock layer by sampling pixels on circles about the surface's centre: its face, hands
 * at the current time, its position and size, and its removal.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class ClockLayerTest extends WallpaperTestBase {

    /** How many of 720 points on the circle of radius r about the centre have colour, and their mean angle. */
    private double[] onCircle(int colour, int r) {
        // Angles run clockwise from twelve o'clock because y grows downwards; summing sines and
        // cosines gives a circular mean, so hits at 359 and 1 degrees average to 0, not 180.
        double count = 0, sin = 0, cos = 0;
        for (int a = 0; a < 720; a++) {
            double radians = Math.toRadians(a / 2.0);
            int x = (int) Math.round(540 + r * Math.sin(radians));
            int y = (int) Math.round(960 - r * Math.cos(radians));
            if (surface().getPixel(x, y) == colour) {
                count++;
                sin += Math.sin(radians);
                cos += Math.cos(radians);
            }
        }
        return new double[]{count, Math.toDegrees(Math.atan2(sin, cos))};
    }

    private void assertHand(int colour, int r, double angle, double tolerance) {
        double[] found = onCircle(colour, r);
        // Wraps the difference into -180 to 180 before taking its size: found 350 against 10 gives
        // (340 + 540) % 360 - 180 = -20, so off is 20.
        double off = Math.abs(((found[1] - angle) % 360 + 540) % 360 - 180);
        assertTrue("hand at " + found[1] + " not " + angle, found[0] > 0 && off <= tolerance);
    }

    @Test
    public void clockShowsItsSetWhereAndAsLargeAsSetWithHandsAtTheTime() {
        start("clock_style_v3", 2);
        play(100);
        // The time is read after the frame was drawn, so a second may tick in between; that moves
        // the second hand 6 degrees, within its tolerance of 8.
        Calendar now = Calendar.getInstance();
        // HOUR runs 0 to 11 like the dial; at 3:15:30 the hands are expected at 97.5, 93 and 180
        // degrees.
        int hour = now.get(Calendar.HOUR), minute = now.get(Calendar.MINUTE), second = now.get(Calendar.SECOND);
        // style 2 shows set 1: its face, and its hour, minute and second hands
        assertTrue(onCircle(0xFFFFF59D, 120)[0] > 600);
        // the wider tolerance of the hour hand allows for a minute hand lying over part of it
        assertHand(0xFF6A1B9A, 60, (hour * 60 + minute) * 0.5, 15);
        assertHand(0xFFE65100, 150, (minute * 60 + second) * 0.1, 5);
        assertHand(0xFF00838F, 225, second * 6, 8);

        // top left, at the smallest size: a face 216 wide with its rim at the surface's edge
        put("clock_position_v3", 0, "clock_size_v4", 0f);
        play(100);
        // A face 216 wide from the corner is centred at (108, 108), so x 3 and 213 lie 105 px
        // either side of it, both on the rim.
        assertEquals(0xFF6D4C41, surface().getPixel(3, 108));
        assertEquals(0xFF6D4C41, surface().getPixel(213, 108));
        assertEquals(0xFF5C6BC0, surface().getPixel(540, 960));

        put("clock_style_v3", 0);
        play(100);
        // With the clock off, the same point shows the background's field.
        assertEquals(0xFF1A237E, surface().getPixel(3, 108));
    }
}
