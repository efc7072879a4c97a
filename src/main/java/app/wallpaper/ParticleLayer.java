/*
 * Wraps a ParticleEngine whose cell size comes from a sprite sheet grid. It feeds the engine an
 * emitter rect, bounds, particle size, scale, style and origin, and advances it on each run. When
 * there is no sheet or the grid has zero columns or rows, the constructor leaves engine null, and
 * every method below that checks for it then does nothing. Particle size follows the shorter side
 * of the emitter rect, so setRects and setStyle recompute it.
 */
package app.wallpaper;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import common.ImageStore;
import particles.ParticleEngine;
import settings.WallpaperConfig;

public class ParticleLayer implements Runnable {
    protected RectF emitterRect = new RectF();
    protected RectF bounds = new RectF();
    protected int particleSize;

    private int backgroundStyle;
    private int style;
    private float scaleFactor;
    private float speed;
    private ParticleEngine engine;
    private float sizeScale;

    public ParticleLayer() {

        int columns = WallpaperConfig.getColumns();
        int rows = WallpaperConfig.getRows();
        // no sprite sheet or grid: the layer stays inactive
        if (ImageStore.getBitmap() == null || columns == 0 || rows == 0) {
            return;
        }

        // The ratio is a percentage: 25 becomes 0.25.
        sizeScale = WallpaperConfig.getSizeRatio() * 0.01f;


        // Integer division gives the cell size: a 512 px sheet with 8 columns gives 64 px cells.
        engine = new ParticleEngine(
                new ParticleEngine.ParticleConfig(
                        ImageStore.getBitmap().getWidth() / columns,
                        ImageStore.getBitmap().getHeight() / rows,
                        columns,
                        rows)
        );


        // At this point scaleFactor, particleSize and both rects are still zero or empty. Their
        // real values arrive later through setSpeed and setRects.
        engine.setScale(scaleFactor);

        engine.configure(particleSize, emitterRect, bounds);

        updateEngine();
    }

    private void updateEngine() {
        if (engine == null) return;

        // 파티클 크기를 영역의 짧은 변 기준으로 재계산
        float baseSize = Math.min(emitterRect.width(), emitterRect.height());
        // An emitter of 1080 by 1920 with sizeScale 0.25 gives 270 px; the cast truncates.
        particleSize = (int) (baseSize * sizeScale);

        engine.configure(particleSize, emitterRect, bounds);
    }

    public void draw(Canvas canvas) {
        if (engine == null) return;
        engine.draw(canvas);
    }

    public void setBackgroundStyle(Integer index) {
        if (index == null) {
            return;
        }
        backgroundStyle = index;
        if (engine == null) return;

        // The origin comes from a table indexed by background style and decoration style, so it
        // is looked up again when either changes.
        PointF origin = ResourcePositionUtils.getPosition(index, style);
        engine.setPosition(origin.x, origin.y);
    }

    public ParticleLayer setSpeed(Float speed) {
        // When the layer is inactive the speed is not stored at all.
        if (engine == null) return this;

        if (speed == null) {
            return this;
        }
        this.speed = speed;
        // Turns the speed into an engine scale using the configured speed ratio.
        scaleFactor = ResourcePositionUtils.scale(speed);
        engine.setScale(scaleFactor);
        return this;
    }

    protected void setStyle(Integer style) {
        if (style == null) {
            return;
        }
        this.style = style;
        if (engine == null) return;
        engine.setStyle(style);
        // The origin is reapplied because it depends on style as well as on the background style.
        setBackgroundStyle(backgroundStyle);
        updateEngine();
    }

    public void setRects(RectF emitterRect, RectF bounds) {
        if (engine == null) return;
        this.emitterRect.set(emitterRect);
        this.bounds.set(bounds);
        updateEngine();
    }

    @Override
    public void run() {
        if (engine == null) return;
        // Moves the particles within the current bounds.
        engine.update(bounds);
    }

}
