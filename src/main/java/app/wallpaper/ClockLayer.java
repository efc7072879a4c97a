/*
 * Draws an analog clock from six bitmaps. Background, dial and rim are stretched into one square
 * face rect. Each hand is scaled to the face height, centred across it and rotated about the face
 * centre by its own matrix. The style, size and position setters store their value and then call
 * layoutHands, which rebuilds every rect from the bounds, the size and the position index.
 * updateAngles reads the time and rebuilds the matrices only when the hour, minute or second
 * changed; drawClock then paints the layers in order, and style 0 turns both off.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import common.ImageStore;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ClockLayer {

    private int style;
    private float size;
    private int positionIndex;
    private Bitmap background, dial, rim, hourHand, minuteHand, secondHand;
    private RectF clockBounds = new RectF();
    private RectF faceRect = new RectF();
    private RectF hourRect = new RectF();
    private RectF minuteRect = new RectF();
    private RectF secondRect = new RectF();
    /**
     * This is the side length of the square face, since layoutHands extends half of it each way
     * from the centre.
     */
    private float radius;

    public void setBounds(float width, float height) {
        clockBounds.set(0f, 0f, width, height);
        layoutHands();
    }

    private RectF dialRect = new RectF();
    private RectF hourDrawRect = new RectF();
    private RectF minuteDrawRect = new RectF();
    private RectF secondDrawRect = new RectF();

    private Matrix hourMatrix = new Matrix();
    private Matrix minuteMatrix = new Matrix();
    private Matrix secondMatrix = new Matrix();

    /**
     * -1 never matches a real time, so the first updateAngles always computes the matrices.
     */
    private float lastSecond = -1f;
    private float lastMinute = -1f;
    private float lastHour = -1f;

    private float centerX = 0f;
    private float centerY = 0f;

    /**
     * Skips null and already recycled entries.
     */
    private static void recycleAll(Bitmap[] bitmaps) {
        for (Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    public void layoutHands() {
        // With size 0.5 and a width of 1080, computeSize gives (0.2 + 0.3) * 1080 = 540 px.
        radius = PositionUtils.computeSize(size, clockBounds.width());
        PointF center = PositionUtils.computePosition(positionIndex, clockBounds.width(), clockBounds.height(), radius);
        faceRect.set(
                center.x - radius / 2f,
                center.y - radius / 2f,
                center.x + radius / 2f,
                center.y + radius / 2f
        );

        if (hourHand != null) {
            // The width keeps the hand's aspect ratio at the full face height. A 20 by 400 hand on
            // a 540 face gives w = 27, placed 256.5 px in from the face's left. Because the hand
            // spans the whole face height, the bitmap's centre sits on the rotation pivot. A
            // missing hand leaves its rect unchanged.
            float w = faceRect.height() / hourHand.getHeight() * hourHand.getWidth();
            hourRect.set(
                    faceRect.left + (faceRect.width() - w) / 2,
                    faceRect.top,
                    faceRect.left + (faceRect.width() - w) / 2 + w,
                    faceRect.bottom
            );
        }

        if (minuteHand != null) {
            float w = faceRect.height() / minuteHand.getHeight() * minuteHand.getWidth();
            minuteRect.set(
                    faceRect.left + (faceRect.width() - w) / 2,
                    faceRect.top,
                    faceRect.left + (faceRect.width() - w) / 2 + w,
                    faceRect.bottom
            );
        }

        if (secondHand != null) {
            float w = faceRect.height() / secondHand.getHeight() * secondHand.getWidth();
            secondRect.set(
                    faceRect.left + (faceRect.width() - w) / 2,
                    faceRect.top,
                    faceRect.left + (faceRect.width() - w) / 2 + w,
                    faceRect.bottom
            );
        }

        // The draw rects are separate copies of the layout rects; drawClock reads only these.
        dialRect.set(faceRect);

        hourDrawRect.set(hourRect);
        minuteDrawRect.set(minuteRect);
        secondDrawRect.set(secondRect);
    }

    public void drawClock(Canvas canvas) {
        // Draws nothing without a canvas or when the clock is off.
        if (canvas == null || style == 0) return;

        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, null, dialRect, null);
        }
        if (dial != null && !dial.isRecycled()) {
            canvas.drawBitmap(dial, null, dialRect, null);
        }
        if (rim != null && !rim.isRecycled()) {
            canvas.drawBitmap(rim, null, dialRect, null);
        }
        if (hourHand != null && !hourHand.isRecycled()) {
            // Each hand is drawn with only its rotation as the canvas matrix, and afterwards the
            // matrix is reset to identity.
            canvas.setMatrix(hourMatrix);
            canvas.drawBitmap(hourHand, null, hourDrawRect, null);
            canvas.setMatrix(null);
        }

        if (minuteHand != null && !minuteHand.isRecycled()) {
            canvas.setMatrix(minuteMatrix);
            canvas.drawBitmap(minuteHand, null, minuteDrawRect, null);
            canvas.setMatrix(null);
        }

        if (secondHand != null && !secondHand.isRecycled()) {
            canvas.setMatrix(secondMatrix);
            canvas.drawBitmap(secondHand, null, secondDrawRect, null);
            canvas.setMatrix(null);
        }
    }

    public void updateAngles() {
        if (style == 0) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        float sec = calendar.get(Calendar.SECOND);
        float min = calendar.get(Calendar.MINUTE);
        // Calendar.HOUR is the 12-hour value, 0 to 11.
        float hour = calendar.get(Calendar.HOUR);

        // Nothing changes within the same second, so the matrices are reused.
        if (lastSecond == sec && lastMinute == min && lastHour == hour) {
            return;
        }

        lastSecond = sec;
        lastMinute = min;
        lastHour = hour;

        centerX = dialRect.width() / 2f + dialRect.left;
        centerY = dialRect.height() / 2f + dialRect.top;

        // The second hand moves 6 degrees per second, the minute hand 0.1 per second and the hour
        // hand 0.5 per minute. At 3:15:30 that gives 180, (900 + 30) * 0.1 = 93 and (180 + 15) *
        // 0.5 = 97.5 degrees, all about the face centre.
        secondMatrix.setRotate(6f * sec, centerX, centerY);
        minuteMatrix.setRotate((min * 60 + sec) * 0.1f, centerX, centerY);
        hourMatrix.setRotate((hour * 60 + min) * 0.5f, centerX, centerY);
    }

    public void setStyle(Integer style) {
        if (style == null) {
            return;
        }
        this.style = style;
        // Style 0 returns before loading, so the old bitmaps stay in place and drawing is skipped.
        if (style == 0) return;

        Bitmap[] old = new Bitmap[]{dial, rim, background, hourHand, minuteHand, secondHand};

        // Style is 1-based and the image sets are 0-based. The array order is background, dial,
        // rim, hour, minute, second.
        Bitmap[] b = ImageStore.loadSet(this.style - 1);
        dial = b[1];
        rim = b[2];
        background = b[0];
        hourHand = b[3];
        minuteHand = b[4];
        secondHand = b[5];

        // The scheduler is created in setup, so it must have run first.
        SettingsWallpaperView.scheduler.schedule(() -> recycleAll(old), 1, TimeUnit.SECONDS);

        // Lays out again because the new hands may have a different aspect ratio.
        layoutHands();
    }

    public ClockLayer setSize(Float size) {
        if (size == null) {
            return this;
        }
        this.size = size;
        layoutHands();
        return this;
    }

    public ClockLayer setPositionIndex(Integer index) {
        if (index == null) {
            return this;
        }
        this.positionIndex = index;
        layoutHands();
        return this;
    }

    /**
     * Parallax has no effect on the clock; this only allows chaining.
     */
    public ClockLayer setParallax(int parallax) {
        return this;
    }
}
