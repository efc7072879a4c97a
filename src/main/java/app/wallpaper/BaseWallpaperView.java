/*
 * Drives a layered live wallpaper with two self-reposting Handler loops. updateLoop ticks every 33
 * ms and hands per-layer update tasks to executors. frameLoop also ticks every 33 ms and queues
 * drawFrameToBuffer, which paints the layers into frameBuffer and copies it to the surface.
 * surfaceCreated starts both loops, and they stop re-posting once visible is false. frameBuffer is
 * shared between the draw thread and surfaceChanged, which replaces it, and bufferLock serializes
 * the two.
 */
package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import common.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseWallpaperView extends SettingsWallpaperView implements View.OnTouchListener {

    protected Bitmap frameBuffer;
    /**
     * Held by drawFrameToBuffer for the whole draw, and by surfaceChanged while it swaps and
     * recycles frameBuffer.
     */
    protected final Object bufferLock = new Object();

    /**
     * Method references are stored once, so each tick submits the same Runnable objects.
     */
    private Runnable elementTask = this::runElementLayer;
    private Runnable backgroundTask = this::runBackgroundLayer;
    private Runnable frameLayerTask = this::updateFrameLayer;
    private Runnable clockTask = this::updateClockAngles;
    private Runnable tiltTask = this::refreshTilt;
    private Runnable magicTouchTask = this::runMagicTouchLayer;
    private Runnable nameTask = this::releaseNameLayer;
    private Runnable emojiTask = this::updateEmojiLayer;
    private Runnable layerSetTask = this::runLayerSetLayer;
    private Runnable particleTask = this::runParticleLayer;
    private Runnable drawFrameTask = this::drawFrameToBuffer;

    protected Handler updateHandler;
    protected Handler frameHandler;

    protected ExecutorService taskExecutor;
    protected ExecutorService drawExecutor;
    protected ExecutorService fastExecutor;

    // UI/logic update loop (~30fps)
    private Runnable updateLoop = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps a single chain running even if the loop is
            // posted twice.
            updateHandler.removeCallbacks(this);
            if (!visible) return;

            // Re-posted before dispatching, so the period stays near 33 ms (about 30 per second)
            // whatever the tasks cost; tasks slower than that wait in the executor queues.
            updateHandler.postDelayed(this, 33);

            // Touch activity expires after 500 ms: a touch at t=1000 keeps userActive true until
            // the first tick after t=1500.
            if (System.currentTimeMillis() - lastTouchTime > 500) {
                userActive = false;
            }

            // The single-thread fastExecutor runs these two in order; the eight tasks below may
            // run in parallel on taskExecutor.
            fastExecutor.execute(elementTask);
            fastExecutor.execute(backgroundTask);

            taskExecutor.execute(clockTask);
            taskExecutor.execute(tiltTask);
            taskExecutor.execute(magicTouchTask);
            taskExecutor.execute(nameTask);
            taskExecutor.execute(emojiTask);
            taskExecutor.execute(frameLayerTask);
            taskExecutor.execute(layerSetTask);
            taskExecutor.execute(particleTask);
        }
    };

    // Draws frame to buffer (~30fps)
    private Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            frameHandler.removeCallbacks(this);
            if (!visible) return;

            frameHandler.postDelayed(this, 33);
            // drawExecutor has one thread, so draws never overlap; ticks that arrive during a slow
            // draw wait behind it.
            drawExecutor.execute(drawFrameTask);
        }
    };


    public BaseWallpaperView(Context context) {
        super(context);
    }

    public BaseWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected void runElementLayer() {
        elementLayer.run();
    }

    protected void runBackgroundLayer() {
        backgroundLayer.run();
    }

    protected void updateClockAngles() {
        clockLayer.updateAngles();
    }

    protected void runParticleLayer() {
        particleLayer.run();
    }

    protected void updateEmojiLayer() {
        emojiLayer.update();
    }

    protected void updateFrameLayer() {
        frameLayer.update();
    }

    protected void runLayerSetLayer() {
        layerSetLayer.run();
    }

    protected void runMagicTouchLayer() {
        magicTouchLayer.run();
    }

    protected void refreshTilt() {
        tiltSensor.refresh();
    }

    protected void releaseNameLayer() {
        nameLayer.release();
    }


    /**
     * Builds a new surface-sized bitmap: clear, then the background (the layer's current one when
     * bg is null, otherwise bg), then the layer set, then decoration when upd is true. Caught
     * exceptions still return the partly drawn frame; e.g. upd true with a null decoration keeps
     * the background and layer set.
     */
    public Bitmap composeFrame(Bitmap bg, Bitmap decoration, boolean upd) {
        Bitmap frame = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);

        try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            if (backgroundLayer != null) {
                if (bg == null) backgroundLayer.drawCurrent(canvas);
                else backgroundLayer.drawBitmap(canvas, bg);
            }

            if (layerSetLayer != null) layerSetLayer.draw(canvas);

            if (upd) canvas.drawBitmap(decoration, 0, 0, null);

        } catch (IllegalStateException e) {
            Logger.log(e);
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return frame;
    }

    @Override
    protected void initSurface() {
        super.initSurface();

        // A no-argument Handler binds to the constructing thread's Looper, so both loops run on
        // that thread.
        updateHandler = new Handler();
        frameHandler = new Handler();

        setOnTouchListener(this);

        drawExecutor = Executors.newFixedThreadPool(1);
        fastExecutor = Executors.newFixedThreadPool(1);

        // Half the cores, with a minimum of one: 8 cores give 4 threads, while 1 core gives 0 and
        // falls back to 1.
        int taskPoolSize = Runtime.getRuntime().availableProcessors() / 2;
        taskExecutor = Executors.newFixedThreadPool(taskPoolSize > 0 ? taskPoolSize : 1);
    }


    protected void drawFrameToBuffer() {
        // visible is checked again after acquiring bufferLock because it can change while this
        // thread waits.
        if (!visible) {
            return;
        }

        synchronized (bufferLock) {
            if (frameBuffer == null) {
                return;
            }

            if (!visible) {
                return;
            }

            Canvas canvas = new Canvas(frameBuffer);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // When an "overlay" view was touched within the last 500 ms, the layers are skipped
            // and the cleared buffer is posted. Calls run bottom to top: background first,
            // frameLayer last.
            if (userActive == false || !"overlay".equals(name)) {
                backgroundLayer.drawCurrent(canvas);
                layerSetLayer.draw(canvas);
                particleLayer.draw(canvas);
                elementLayer.drawBase(canvas);
                clockLayer.drawClock(canvas);
                nameLayer.drawOverlay(canvas);
                elementLayer.drawTop(canvas);
                emojiLayer.draw(canvas);
                magicTouchLayer.draw(canvas);
                frameLayer.draw(canvas);
            }

            // Вывод на поверхность
            Canvas surfaceCanvas = null;
            try {
                if (!visible) return;
                // lockCanvas may return null when the surface is unavailable; then nothing is
                // drawn or posted.
                surfaceCanvas = holder.lockCanvas();
                if (surfaceCanvas != null) {
                    surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    surfaceCanvas.drawBitmap(frameBuffer, null,
                            new RectF(0, 0, surfaceWidth, surfaceHeight), null);
                }
            } catch (IllegalStateException e) {
                Logger.log(e);
                e.printStackTrace();
            } finally {
                // A locked canvas must always be posted back, even after an exception, or the
                // surface stays locked.
                if (surfaceCanvas != null) {
                    try {
                        holder.unlockCanvasAndPost(surfaceCanvas);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        Logger.log(e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Renders only the layers above the background and layer set, in drawFrameToBuffer's order,
     * skipping null layers; the result fits composeFrame's decoration argument.
     */
    public Bitmap getSurfaceImageDecoration() {
        Bitmap bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (particleLayer != null) particleLayer.draw(canvas);
            if (elementLayer != null) elementLayer.drawBase(canvas);
            if (clockLayer != null) clockLayer.drawClock(canvas);
            if (nameLayer != null) nameLayer.drawOverlay(canvas);
            if (elementLayer != null) elementLayer.drawTop(canvas);
            if (emojiLayer != null) emojiLayer.draw(canvas);
            if (magicTouchLayer != null) magicTouchLayer.draw(canvas);
            if (frameLayer != null) frameLayer.draw(canvas);

        } catch (IllegalStateException e) {
            Logger.log(e);
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Falls back from display metrics to the size of the bitmap picked by the background_style_v3
     * setting, then to 800x1280. Both sides must be positive, so metrics of 1080x0 fall through to
     * the bitmap.
     */
    public void setStandardSize(DisplayMetrics dm) {
        surfaceWidth = dm.widthPixels;
        surfaceHeight = dm.heightPixels;

        if (surfaceWidth > 0 && surfaceHeight > 0) {
            return;
        }

        Bitmap temp = BitmapLoader.load((Integer) settings.get("background_style_v3"));

        surfaceWidth = temp.getWidth();
        surfaceHeight = temp.getHeight();

        if (surfaceWidth > 0 && surfaceHeight > 0) {
            return;
        }

        surfaceWidth = 800;
        surfaceHeight = 1280;
    }


    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        return magicTouchLayer.onTouch(v, event);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        updateHandler.post(updateLoop);
        frameHandler.post(frameLoop);
        setup();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int fmt, int w, int h) {
        super.surfaceChanged(holder, fmt, w, h);

        // The new buffer is allocated before the old one is recycled, all under bufferLock, so a
        // draw never sees a recycled buffer. After an OutOfMemoryError the buffer is null, and
        // drawing is skipped until a later change succeeds.
        synchronized (bufferLock) {
            Bitmap oldBuffer = frameBuffer;
            try {
                frameBuffer = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError oom) {
                Logger.log(oom);
                oom.printStackTrace();
                frameBuffer = null;
            }
            if (oldBuffer != null && !oldBuffer.isRecycled()) {
                oldBuffer.recycle();
            }
        }

        setup();
    }
}
