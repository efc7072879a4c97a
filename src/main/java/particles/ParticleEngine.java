/*
 * Emits sprite particles from a point inside the emitter rect and sends each one back to that
 * point when it leaves the bounds. setStyle picks the cell of the shared sheet and clears the
 * particles. configure and setPosition decide where particles start. update both grows the stream
 * and moves it, and draw paints each particle as a square of side size cut from the cell. Every
 * public method is synchronized on the engine, so setting, updating and drawing never see a
 * half-changed list.
 */
package particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import common.ImageStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Particles drawn from one cell of the decoration sprite sheet. They start from one point of the
 * emitter rect, fly outward and start again from that point once they leave the bounds.
 */
public class ParticleEngine {

    private static final int MAX_PARTICLES = 24;

    /**
     * Fixes the sheet's grid, from which the cell bounds are computed.
     */
    private final ParticleConfig config;
    private final Random random = new Random();
    // Each particle is {x, y, vx, vy}, the velocity in particle sizes per update at scale 1.
    private final List<float[]> particles = new ArrayList<>();
    private final RectF emitterRect = new RectF();
    private final RectF bounds = new RectF();
    private final Rect cell = new Rect();
    private final RectF drawRect = new RectF();

    private int style;
    private float positionX;
    private float positionY;
    private float scale;
    private int size;

    public ParticleEngine(ParticleConfig config) {
        this.config = config;
    }

    /**
     * Style n draws cell n - 1 of the sheet, read row by row. 0 draws none.
     */
    public synchronized void setStyle(int style) {
        this.style = style;
        particles.clear();
        if (style == 0) return;

        // Styles wrap around the grid, so with 4 columns and 2 rows style 9 uses cell 0 again.
        // Style 6 is index 5: column 1 and row 1, so left is cellWidth and top is cellHeight.
        int index = (style - 1) % (config.columns * config.rows);
        int left = index % config.columns * config.cellWidth;
        int top = index / config.columns * config.cellHeight;
        cell.set(left, top, left + config.cellWidth, top + config.cellHeight);
    }

    /**
     * The starting point in per mille of the emitter rect. For example, (500, 500) is its centre.
     */
    public synchronized void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public synchronized void configure(int size, RectF emitterRect, RectF bounds) {
        this.size = size;
        this.emitterRect.set(emitterRect);
        this.bounds.set(bounds);
    }

    /**
     * Moves every particle and adds one more per call until there are MAX_PARTICLES, so they leave
     * the point as a stream.
     */
    public synchronized void update(RectF bounds) {
        // The bounds passed here replace those from configure on every call.
        this.bounds.set(bounds);
        // With style 0 the list stays empty, since setStyle cleared it.
        if (style == 0) return;

        if (particles.size() < MAX_PARTICLES) {
            particles.add(new float[4]);
            // The new particle starts at the emit point and is moved once in the loop below.
            emit(particles.get(particles.size() - 1));
        }

        for (float[] particle : particles) {
            // For example, speed 0.04 with size 40 at scale 1 moves 1.6 px per call, and scale 0
            // freezes the particles.
            particle[0] += particle[2] * size * scale;
            particle[1] += particle[3] * size * scale;
            // Re-emitting resets the position and draws a new direction and speed.
            if (!this.bounds.contains(particle[0], particle[1])) emit(particle);
        }
    }

    private void emit(float[] particle) {
        double angle = random.nextDouble() * 2 * Math.PI;
        // Speeds lie between 0.02 and 0.06 particle sizes per update.
        float speed = 0.02f + 0.04f * random.nextFloat();
        // Position 500 on a 200-wide rect starting at x 100 gives x 200.
        particle[0] = emitterRect.left + emitterRect.width() * positionX / 1000f;
        particle[1] = emitterRect.top + emitterRect.height() * positionY / 1000f;
        particle[2] = (float) Math.cos(angle) * speed;
        particle[3] = (float) Math.sin(angle) * speed;
    }

    public synchronized void draw(Canvas canvas) {
        // The first draw loads the sheet if nothing has loaded it yet.
        Bitmap sheet = ImageStore.getBitmap();
        if (style == 0 || sheet == null) return;

        for (float[] particle : particles) {
            // size / 2f divides as a float, so an odd size stays centred exactly.
            drawRect.set(particle[0] - size / 2f, particle[1] - size / 2f,
                    particle[0] + size / 2f, particle[1] + size / 2f);
            canvas.drawBitmap(sheet, cell, drawRect, null);
        }
    }

    public static class ParticleConfig {
        final int cellWidth;
        final int cellHeight;
        final int columns;
        final int rows;

        public ParticleConfig(int cellWidth, int cellHeight, int columns, int rows) {
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            this.columns = columns;
            this.rows = rows;
        }
    }
}
