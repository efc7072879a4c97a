/*
 * Paints the bitmaps of one layer set, each shifted by its own depth. setLayerSet loads the
 * pictures and resets the shift arrays. setRect, setOffset and setParallax feed run, which turns
 * the current tilt into per-layer shifts, and draw paints each shown layer at rect plus its shift.
 * Bitmaps and shift arrays are swapped together under lock, so run and draw always see arrays of
 * one length.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import layout.BackgroundCalculator;

/**
 * The pictures of layer set n, layerset/layerset<n>_<i>.lwp, drawn back to front inside the
 * background rect. values[i] is layer i's depth: with parallax on, a layer moves by depth per mille
 * of the rect, times the parallax value, at full tilt.
 */
public class LayerSetLayer implements Runnable {

    private final Object lock = new Object();
    private final RectF rect = new RectF();
    private final RectF drawRect = new RectF();

    private Bitmap[] bitmaps = new Bitmap[0];
    private float[] shiftX = new float[0];
    private float[] shiftY = new float[0];
    private int[] values = new int[0];
    private int layers;
    private int parallax;
    private float offsetX;
    private float offsetY;

    @Override
    public void run() {
        synchronized (lock) {
            for (int i = 0; i < bitmaps.length; i++) {
                // parallax * values[i] is an int product divided as a float. For example, parallax
                // 1, value 50 and offsetX 1 on a 1000-wide rect shift the layer 50 px.
                float depth = parallax * values[i] / 1000f;
                shiftX[i] = offsetX * depth * rect.width();
                shiftY[i] = offsetY * depth * rect.height();
            }
        }
    }

    /**
     * Only the first layers pictures show, the backmost first.
     */
    public void draw(Canvas canvas) {
        synchronized (lock) {
            // layers caps how many are painted, whatever count loaded.
            for (int i = 0; i < bitmaps.length && i < layers; i++) {
                // Missing assets leave null entries, which are skipped but still count toward
                // layers.
                if (bitmaps[i] == null) continue;
                drawRect.set(rect);
                drawRect.offset(shiftX[i], shiftY[i]);
                canvas.drawBitmap(bitmaps[i], null, drawRect, null);
            }
        }
    }

    public void setOffset(float dx, float dy) {
        offsetX = dx;
        offsetY = dy;
    }

    public void setParallax(int parallax) {
        this.parallax = parallax;
    }

    /**
     * Set 0 shows nothing.
     */
    public void setLayerSet(int set, int count, int[] values) {
        // values must hold at least count entries, because run reads values[i] for every loaded
        // layer.
        Bitmap[] loaded = new Bitmap[set == 0 ? 0 : count];
        for (int i = 0; i < loaded.length; i++) {
            loaded[i] = BackgroundCalculator.loadAsset("layerset/layerset" + set + "_" + i + ".lwp");
        }
        synchronized (lock) {
            bitmaps = loaded;
            shiftX = new float[loaded.length];
            shiftY = new float[loaded.length];
            this.values = values;
        }
    }

    /**
     * The layers are drawn inside the rect alone, so the surface size changes nothing.
     */
    public LayerSetLayer setWidth(int width) {
        return this;
    }

    public LayerSetLayer setHeight(int height) {
        return this;
    }

    public void setRect(RectF rect) {
        synchronized (lock) {
            this.rect.set(rect);
        }
    }

    public void setLayers(int layers) {
        this.layers = layers;
    }
}
