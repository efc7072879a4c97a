/*
 * Holds an optional frame bitmap and stretches it over drawRect, which update rebuilds from the
 * stored width and height. The setters return this so they can be chained, and a new size shows
 * only after the next update.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import layout.BackgroundCalculator;

/**
 * Frame picture frame/frame<n>.lwp stretched over the whole surface. Frame 0 draws nothing.
 */
public class FrameLayer {

    private final RectF drawRect = new RectF();
    private Bitmap bitmap;
    private int width;
    private int height;

    public void update() {
        drawRect.set(0, 0, width, height);
    }

    public void draw(Canvas canvas) {
        // Reading the field once means a concurrent setFrame can't turn it null between the check
        // and the draw.
        Bitmap current = bitmap;
        if (current == null) return;
        canvas.drawBitmap(current, null, drawRect, null);
    }

    public FrameLayer setFrame(Integer frame) {
        if (frame == null) return this;
        bitmap = frame == 0 ? null : BackgroundCalculator.loadAsset("frame/frame" + frame + ".lwp");
        return this;
    }

    public FrameLayer setWidth(int width) {
        this.width = width;
        return this;
    }

    public FrameLayer setHeight(int height) {
        this.height = height;
        return this;
    }
}
