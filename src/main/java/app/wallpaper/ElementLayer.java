/*
 * Animates a field of pictures that fall through the background rect. setRects stores the rects,
 * setCount, setSize and setSizeDelta each rebuild the whole list through placeElements, and
 * setStyle and setSpeed change only the picture or the step. Each run call advances every element
 * by one step. drawBase and drawTop split the list by index parity, so its two halves can be
 * painted on either side of other layers. The list, the rects and the picture are shared under
 * lock by the placer, the updater and the drawers.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import layout.BackgroundCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Pictures of one element style, element/element<style>.lwp, drifting down through the background
 * rect and coming back at its top once they leave the visible rect. Even-numbered elements are
 * drawn behind the clock and name, odd-numbered ones in front of them.
 */
public class ElementLayer implements Runnable {

    /**
     * At count 1 the layer holds 30 elements, and count 0.5 gives 15.
     */
    private static final int MAX_ELEMENTS = 30;

    private final Random random = new Random();
    private final Object lock = new Object();
    // Each element is {x, y, size, drift}, drift being its sideways speed against its fall speed.
    private final List<float[]> elements = new ArrayList<>();
    private final RectF baseRect = new RectF();
    private final RectF innerRect = new RectF();
    private final RectF drawRect = new RectF();

    private Bitmap bitmap;
    private float count;
    private float size;
    private float sizeDelta;
    private float speed;
    private int parallax;
    /**
     * Tilt offset in element sizes. It stays 0 while parallax is 0; see setOffset.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Places count * MAX_ELEMENTS elements at random in the background rect. Sizes are a share of
     * its width, each varied by up to half of sizeDelta either way.
     */
    private void placeElements() {
        synchronized (lock) {
            elements.clear();
            // A count of 0 or below places no elements.
            int number = Math.round(count * MAX_ELEMENTS);
            // The base size runs from 4% of the rect width at size 0 to 16% at size 1. For a
            // 1000-wide rect at size 0.5 that is 100 px.
            float baseSize = (0.04f + 0.12f * size) * baseRect.width();
            for (int i = 0; i < number; i++) {
                // Sizes range over 1 ± sizeDelta/2 times the base, so sizeDelta 1 with a 100 px
                // base gives 50 to 150 px. Drift lies in [-0.5, 0.5), so an element moves sideways
                // at most half as fast as it falls.
                elements.add(new float[]{
                        baseRect.left + random.nextFloat() * baseRect.width(),
                        baseRect.top + random.nextFloat() * baseRect.height(),
                        baseSize * (1 + sizeDelta * (random.nextFloat() - 0.5f)),
                        random.nextFloat() - 0.5f
                });
            }
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            for (float[] element : elements) {
                // Speed 1 falls a tenth of the element's size per update.
                float step = element[2] * speed * 0.1f;
                // For example, size 100 at speed 1 gives a step of 10, so drift 0.3 moves the
                // element 3 px right and 10 px down per call. Speed 0 freezes every element.
                element[0] += element[3] * step;
                element[1] += step;
                // An element is recycled only once its top edge passes the inner rect's bottom. It
                // comes back with its lower edge on the inner top at a random x, so it slides in
                // rather than popping in. Its size and drift are kept.
                if (element[1] - element[2] / 2 > innerRect.bottom) {
                    element[0] = innerRect.left + random.nextFloat() * innerRect.width();
                    element[1] = innerRect.top - element[2] / 2;
                }
            }
        }
    }

    public void drawBase(Canvas canvas) {
        draw(canvas, 0);
    }

    public void drawTop(Canvas canvas) {
        draw(canvas, 1);
    }

    private void draw(Canvas canvas, int first) {
        synchronized (lock) {
            // Without a picture nothing is painted, but run still moves the elements.
            if (bitmap == null) return;
            // Starting at 0 or 1 and stepping by 2 splits the list by parity, so each element is
            // painted once across drawBase and drawTop.
            for (int i = first; i < elements.size(); i += 2) {
                float[] element = elements.get(i);
                // With parallax on, an element moves by its own size at full tilt, so larger ones
                // seem nearer.
                float x = element[0] + offsetX * element[2];
                float y = element[1] + offsetY * element[2];
                drawRect.set(x - element[2] / 2, y - element[2] / 2, x + element[2] / 2, y + element[2] / 2);
                // A null source rect scales the whole bitmap into drawRect.
                canvas.drawBitmap(bitmap, null, drawRect, null);
            }
        }
    }

    public void setOffset(float dx, float dy) {
        // With parallax 0 the offset is forced to 0, whatever the tilt. A later setParallax leaves
        // the stored offset as it is until the next setOffset call.
        offsetX = parallax != 0 ? dx : 0;
        offsetY = parallax != 0 ? dy : 0;
    }

    public void setParallax(int parallax) {
        this.parallax = parallax;
    }

    /**
     * Places nothing: loadBackground calls setCount right after, which places the elements.
     */
    public void setRects(RectF baseRect, RectF innerRect) {
        synchronized (lock) {
            this.baseRect.set(baseRect);
            this.innerRect.set(innerRect);
        }
    }

    public void setStyle(Integer style) {
        if (style == null) return;
        // Decoding runs outside the lock, so draw is not held up by it. Style 0 and a missing
        // asset both leave the picture null.
        Bitmap loaded = style == 0 ? null : BackgroundCalculator.loadAsset("element/element" + style + ".lwp");
        synchronized (lock) {
            bitmap = loaded;
        }
    }

    public void setCount(Float count) {
        // A null argument changes nothing, here and in the other setters.
        if (count == null) return;
        this.count = count;
        // Any change of count re-randomises every element, not just the added or removed ones.
        placeElements();
    }

    public void setSize(Float size) {
        if (size == null) return;
        this.size = size;
        placeElements();
    }

    public void setSizeDelta(Float sizeDelta) {
        if (sizeDelta == null) return;
        this.sizeDelta = sizeDelta;
        placeElements();
    }

    public void setSpeed(Float speed) {
        if (speed == null) return;
        this.speed = speed;
    }
}
