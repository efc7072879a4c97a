/*
 * Turns each touch-down into a growing, fading picture and an optional sound. onTouch records the
 * point with the current tilt offset removed. run ages each effect by one step and drops it after
 * DURATION calls. draw adds the offset back, so effects follow the tilt. The effects list and the
 * picture are shared under lock, and the constructor loads the sounds, which needs AppContext to
 * be set.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import common.AppContext;
import layout.BackgroundCalculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A touch starts an effect of picture magictouch/magictouch<style>.lwp at the touch point, which
 * grows and fades over DURATION updates, and plays sound res/raw/magictouch<sound>.
 */
public class MagicTouchLayer implements View.OnTouchListener, Runnable {

    private static final int DURATION = 30;
    /**
     * Sound setting n plays SOUNDS[n - 1], so 0 is silent and values above SOUNDS.length throw.
     */
    private static final int[] SOUNDS = {R.raw.magictouch1, R.raw.magictouch2};
    // At full tilt an effect moves by this share of the surface.
    private static final float PARALLAX = 0.05f;

    private final Object lock = new Object();
    // Each effect is {x, y, age}, its place taken without the tilt offset.
    private final List<float[]> effects = new ArrayList<>();
    private final RectF drawRect = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * At most four sounds play at once.
     */
    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
    private final int[] soundIds = new int[SOUNDS.length];

    private Bitmap bitmap;
    private int sound;
    private float volume;
    private int width;
    private int height;
    private float offsetX;
    private float offsetY;

    public MagicTouchLayer() {
        for (int i = 0; i < SOUNDS.length; i++) {
            soundIds[i] = soundPool.load(AppContext.getContext(), SOUNDS[i], 1);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;

        synchronized (lock) {
            // Subtracting the offset here and adding it in draw puts the effect under the finger
            // at first and lets it shift with later tilt.
            if (bitmap != null) effects.add(new float[]{event.getX() - offsetX, event.getY() - offsetY, 0});
        }
        // The sound plays even without a picture, and the touch is consumed either way.
        if (sound != 0) soundPool.play(soundIds[sound - 1], volume, volume, 1, 0, 1f);
        return true;
    }

    @Override
    public void run() {
        synchronized (lock) {
            Iterator<float[]> iterator = effects.iterator();
            while (iterator.hasNext()) {
                float[] effect = iterator.next();
                // Each effect survives 29 run calls, and the 30th removes it.
                if (++effect[2] >= DURATION) iterator.remove();
            }
        }
    }

    /**
     * An effect grows to 0.4 of the surface's shorter side while it fades out.
     */
    public void draw(Canvas canvas) {
        synchronized (lock) {
            if (bitmap == null) return;
            float maxSize = 0.4f * Math.min(width, height);
            for (float[] effect : effects) {
                // half grows from maxSize/60 at age 0 to maxSize/2 at age 29. On a 1000 x 2000
                // surface maxSize is 400, so the last box is 400 px wide.
                float half = maxSize * (effect[2] + 1) / DURATION / 2;
                float x = effect[0] + offsetX;
                float y = effect[1] + offsetY;
                drawRect.set(x - half, y - half, x + half, y + half);
                // Alpha falls from 255 at age 0 to 8 at age 29.
                paint.setAlpha((int) (255 * (1 - effect[2] / DURATION)));
                canvas.drawBitmap(bitmap, null, drawRect, paint);
            }
        }
    }

    public void setOffset(float dx, float dy) {
        // The offset is in pixels from the size at call time. For example, dx 1 on a 1000 px width
        // gives 50 px.
        offsetX = dx * width * PARALLAX;
        offsetY = dy * height * PARALLAX;
    }

    public void setStyle(Integer style) {
        if (style == null) return;
        Bitmap loaded = style == 0 ? null : BackgroundCalculator.loadAsset("magictouch/magictouch" + style + ".lwp");
        synchronized (lock) {
            bitmap = loaded;
            // Clearing drops effects that were started with the old picture.
            effects.clear();
        }
    }

    public void setSound(Integer sound) {
        if (sound == null) return;
        this.sound = sound;
    }

    public void setVolume(Float volume) {
        if (volume == null) return;
        this.volume = volume;
    }

    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
