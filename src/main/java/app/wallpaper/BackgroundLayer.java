/*
 * Holds one background bitmap and the rects it is drawn into. Each run rebuilds the draw rect from
 * the base rect, the parallax margin and the offset, then fires the shuffle callback once the
 * frame delay has passed. setBitmap swaps the bitmap and geometry under the lock and asks the
 * shared scheduler to recycle the replaced bitmap one second later instead of at once. setOffset
 * scales by the margin that setBitmap derives from padding, so it only gives a nonzero offset
 * after setBitmap has run. The draw methods and run share the one lock that guards bitmap and
 * drawRect.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import common.Logger;

import java.util.concurrent.TimeUnit;

public class BackgroundLayer implements Runnable {

    protected int width;
    protected int height;

    // background
    private Bitmap bitmap;
    private Runnable callback;
    private int style;
    /**
     * A value of -1 means the shuffle timer has not started; setCallback sets it only the first
     * time, so a later style change keeps the current period running.
     */
    private long startTime = -1;
    private long delay;
    private final Object lock = new Object();

    /**
     * Recycles the old bitmap only when it is a different object from the new one, so passing the
     * bitmap already in use to setBitmap never recycles it.
     */
    private static void recycleIfReplaced(Bitmap oldBitmap, Bitmap newBitmap) {
        if (oldBitmap != null && !oldBitmap.isRecycled() && oldBitmap != newBitmap) {
            oldBitmap.recycle();
        }
    }

    // parallax
    private int parallax;

    // geometry
    private RectF baseRect = new RectF();
    private RectF drawRect = new RectF();
    private RectF innerRect = new RectF();

    public void setBitmap(Bitmap bitmap, int padding, RectF baseRect, RectF innerRect) {

        synchronized (lock) {
            Bitmap oldBitmap = this.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                this.bitmap = bitmap;
            } else {
                this.bitmap = null;
            }

            // The task compares against the argument rather than this.bitmap. If a null or
            // recycled bitmap was passed, the old one is still recycled unless it is that same
            // object.
            SettingsWallpaperView.scheduler.schedule(() -> recycleIfReplaced(oldBitmap, bitmap), 1, TimeUnit.SECONDS);

            this.baseRect.set(baseRect);
            this.innerRect.set(innerRect);
        }

        // Padding is in thousandths of the base rect: padding 50 on a 1000 by 2000 rect gives a
        // margin of 50 by 100. This is computed outside the lock.
        float ratio = padding / 1000f;
        scaledWidth = this.baseRect.width() * ratio;
        scaledHeight = this.baseRect.height() * ratio;
    }


    public void setCallback(Integer style, Runnable callback) {
        if (style == null) {
            return;
        }
        this.callback = callback;
        this.style = style;

        // Starts the timer on the first non-null style only.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        // The delay is compared in run against elapsed milliseconds.
        delay = BitmapLoader.frameDelay(style);
    }

    // motion
    private float scaledWidth;
    private float scaledHeight;

    private float offsetX;
    private float offsetY;

    /**
     * dx and dy are fractions of the margin. With scaledWidth 50, dx 0.5 moves the rect 25 px;
     * with parallax off, run ignores the offset.
     */
    public BackgroundLayer setOffset(float dx, float dy) {
        offsetX = scaledWidth * dx;
        offsetY = scaledHeight * dy;
        return this;
    }

    /**
     * Reads bitmap without the lock for a cheap early exit, then checks again under the lock
     * because setBitmap may have swapped it meanwhile. A failure while drawing is logged, not
     * thrown.
     */
    public void drawCurrent(Canvas canvas) {
        Bitmap current = bitmap;
        if (current == null || current.isRecycled()) return;
        synchronized (lock) {
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    canvas.drawBitmap(bitmap, null, drawRect, null);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
    }

    /**
     * Draws a bitmap supplied by the caller into the same drawRect; holding the lock keeps run
     * from changing the rect mid-draw.
     */
    public void drawBitmap(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        synchronized (lock) {
            if (!bitmap.isRecycled()) {
                try {
                    canvas.drawBitmap(bitmap, null, drawRect, null);
                } catch (RuntimeException e) {
                    Logger.log(e);
                }
            }
        }
    }

    @Override
    public void run() {

        // With parallax on, the rect grows by scaledWidth and scaledHeight on every side and then
        // moves by the offset. Any offset within that margin keeps the base rect covered. The
        // draw methods read drawRect under the same lock.
        synchronized (lock) {
            if (parallax != 0) {
                drawRect.set(
                        baseRect.left - scaledWidth + offsetX,
                        baseRect.top - scaledHeight + offsetY,
                        baseRect.right + scaledWidth + offsetX,
                        baseRect.bottom + scaledHeight + offsetY
                );
            } else {
                drawRect.set(baseRect);
            }
        }

        // Style 0 means no shuffle.
        if (style != 0) {
            // With a delay of 5000 ms this fires once more than 5000 ms have passed since
            // startTime. The timer restarts before the callback runs, and the callback runs on
            // whichever thread calls run.
            if (System.currentTimeMillis() - startTime - delay > 0) {
                startTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * Returns the live rect, so callers see later changes made by setBitmap.
     */
    public RectF getBaseRect() {
        return baseRect;
    }

    public RectF getInnerRect() {
        return innerRect;
    }

    public BackgroundLayer setWidth(int width) {
        this.width = width;
        return this;
    }

    public BackgroundLayer setHeight(int height) {
        this.height = height;
        return this;
    }

    public BackgroundLayer setParallax(int parallax) {
        this.parallax = parallax;
        return this;
    }
}
