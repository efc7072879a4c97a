/*
 * Lays out and animates emoji text within the part of the background rect that lies on the
 * surface. setItems, setAnimation, setNumber, setSize, setBounds and setBaseRect each rebuild the
 * whole layout through placeEmoji, while setSpeed and setOffset only affect the next update or
 * draw. update moves each emoji and wraps it across the area, and draw paints it shifted by the
 * tilt. The list, the area, the items and the paint's text size are shared under lock.
 */
package app.wallpaper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Emoji drawn as text inside the part of the background rect that the surface shows. Each code
 * point of the items text is one item. Animation 0 keeps them still, 1 makes them fall, 2 rise, and
 * any other value drift in random directions; those leaving one side come back on the other.
 */
public class EmojiLayer {

    /**
     * Number 1 gives 20 emoji.
     */
    private static final int MAX_EMOJI = 20;

    private final Random random = new Random();
    private final Object lock = new Object();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Each emoji is {x, y, vx, vy, item}, the velocity in text sizes per update at speed 1.
    private final List<float[]> emoji = new ArrayList<>();
    private final RectF baseRect = new RectF();
    /**
     * The base rect clipped to the surface. update wraps emoji within it.
     */
    private final RectF area = new RectF();

    private String[] items = new String[0];
    private int animation;
    private float number;
    private float size;
    private float speed;
    private int width;
    private int height;
    private float offsetX;
    private float offsetY;

    /**
     * Lays out number * MAX_EMOJI emoji at random in the area, the items taken in turn.
     */
    private void placeEmoji() {
        synchronized (lock) {
            emoji.clear();
            area.set(baseRect);
            // If the base rect and the surface don't overlap, or there are no items, the list
            // stays empty and draw paints nothing.
            if (!area.intersect(0, 0, width, height) || items.length == 0) return;

            // The text size runs from 3% to 15% of the area width, so a 1000 px area at size 0.5
            // gives 90.
            paint.setTextSize((0.03f + 0.12f * size) * area.width());
            int count = Math.round(number * MAX_EMOJI);
            for (int i = 0; i < count; i++) {
                // Canvas y grows downward, so +π/2 makes emoji fall and -π/2 makes them rise.
                double angle = animation == 1 ? Math.PI / 2 : animation == 2 ? -Math.PI / 2
                        : random.nextDouble() * 2 * Math.PI;
                // This is 0.05 text sizes per update, so text size 90 at speed 1 moves 4.5 px.
                float velocity = animation == 0 ? 0 : 0.05f;
                // The item index cycles: with 3 items, emoji 0 to 5 take items 0, 1, 2, 0, 1, 2.
                // It is kept as a float in the array.
                emoji.add(new float[]{
                        area.left + random.nextFloat() * area.width(),
                        area.top + random.nextFloat() * area.height(),
                        (float) Math.cos(angle) * velocity,
                        (float) Math.sin(angle) * velocity,
                        i % items.length
                });
            }
        }
    }

    public void update() {
        synchronized (lock) {
            // Step in pixels: the text size times the speed, with speed 0 holding everything
            // still.
            float step = paint.getTextSize() * speed;
            for (float[] item : emoji) {
                item[0] = wrap(item[0] + item[2] * step, area.left, area.right);
                item[1] = wrap(item[1] + item[3] * step, area.top, area.bottom);
            }
        }
    }

    /**
     * Shifts by exactly one span, so a value just past one side re-enters just inside the other.
     * With min 0 and max 100, 105 becomes 5.
     */
    private static float wrap(float value, float min, float max) {
        if (value < min) return value + (max - min);
        if (value > max) return value - (max - min);
        return value;
    }

    /**
     * With the tilt an emoji moves by up to its own text size.
     */
    public void draw(Canvas canvas) {
        synchronized (lock) {
            float textSize = paint.getTextSize();
            for (float[] item : emoji) {
                // items and emoji are rebuilt together under the lock, so the stored index stays
                // within items.
                canvas.drawText(items[(int) item[4]], item[0] + offsetX * textSize,
                        item[1] + offsetY * textSize, paint);
            }
        }
    }

    public void setOffset(float dx, float dy) {
        offsetX = dx;
        offsetY = dy;
    }

    public void setItems(String text) {
        if (text == null) return;
        // Splitting by code point keeps surrogate pairs whole, so an emoji outside the Basic
        // Multilingual Plane is one item. Sequences joined from several code points, such as
        // flags, still split into several items.
        String[] parsed = text.codePoints().mapToObj(codePoint -> new String(Character.toChars(codePoint)))
                .toArray(String[]::new);
        // The items change under the lock with the layout, so draw never indexes a shorter array.
        synchronized (lock) {
            items = parsed;
            // placeEmoji takes the lock again. Java monitors are reentrant, so this nesting
            // doesn't block.
            placeEmoji();
        }
    }

    public void setAnimation(Integer animation) {
        if (animation == null) return;
        this.animation = animation;
        placeEmoji();
    }

    public void setNumber(Float number) {
        if (number == null) return;
        this.number = number;
        placeEmoji();
    }

    public void setSize(Float size) {
        if (size == null) return;
        this.size = size;
        placeEmoji();
    }

    public void setSpeed(Float speed) {
        if (speed == null) return;
        this.speed = speed;
    }

    /**
     * The surface size that the area is clipped to.
     */
    public void setBounds(int width, int height) {
        this.width = width;
        this.height = height;
        placeEmoji();
    }

    public void setBaseRect(RectF baseRect) {
        synchronized (lock) {
            this.baseRect.set(baseRect);
        }
        placeEmoji();
    }
}
