/*
 * Checks touch effects: a tap draws the effect where it landed and not far away, plays the chosen
 * sound once at the set volume, and fades within 1.5 s; with style and sound at 0 it does neither.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

public class MagicTouchLayerTest extends WallpaperTestBase {

    private void touch(float x, float y) {
        // A down and then an up 50 ms later at the same point, as a tap makes.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchShowsTheEffectThereAndPlaysTheSound() {
        start("magictouch_style_v3", 2, "magictouch_sound_v3", 2, "magictouch_volume_v4", 0.8f);
        // The layer's SoundPool is private, so the test reads it by reflection to inspect its
        // playbacks.
        SoundPool pool = ReflectionHelpers.getField(engine.view.magicTouchLayer, "soundPool");
        int background = surface().getPixel(300, 500);

        touch(300, 500);
        play(200);
        assertNotEquals(background, surface().getPixel(300, 500));
        assertEquals(background, surface().getPixel(900, 1500));
        List<ShadowSoundPool.Playback> plays = shadowOf(pool).getResourcePlaybacks(R.raw.magictouch2);
        assertEquals(1, plays.size());
        assertEquals(0.8f, plays.get(0).leftVolume, 0.001f);

        // the effect has played out
        play(1500);
        assertEquals(background, surface().getPixel(300, 500));

        put("magictouch_style_v3", 0, "magictouch_sound_v3", 0);
        // Clearing first keeps the earlier tap's playback from being counted.
        shadowOf(pool).clearPlayed();
        touch(300, 500);
        play(200);
        assertEquals(background, surface().getPixel(300, 500));
        assertTrue(shadowOf(pool).getResourcePlaybacks(R.raw.magictouch1).isEmpty());
        assertTrue(shadowOf(pool).getResourcePlaybacks(R.raw.magictouch2).isEmpty());
    }
}
