/*
 * Base SurfaceView that registers itself as its own surface callback and keeps the surface size
 * and a visible flag for subclasses. visible turns true in surfaceCreated and false in
 * surfaceDestroyed, and subclass loops stop on that flag. userActive and lastTouchTime are static,
 * so markTouched on any instance is seen by every instance.
 */
package app.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    protected static boolean userActive = false;
    protected static long lastTouchTime = 0;

    protected SurfaceHolder holder;
    protected String name;

    protected int surfaceWidth;
    protected int surfaceHeight;

    protected boolean visible;

    public BaseSurfaceView(Context context) {
        super(context);
        this.name = "none";
        initSurface();
    }

    public BaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.name = "none";
        initSurface();
    }

    /**
     * Runs from the constructor, so an override executes before the subclass's own field
     * initializers have run.
     */
    protected void initSurface() {
        holder = getHolder();
        holder.addCallback(this);
    }

    public void markTouched() {
        userActive = true;
        lastTouchTime = System.currentTimeMillis();
    }

    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnWallpaperLoaded(WallpaperLoadedListener listener) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        visible = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int fmt, int w, int h) {
        // A nonpositive size keeps the previous value, falling back to 1000 if none was ever set;
        // e.g. a first call with h=0 gives surfaceHeight 1000.
        if (w > 0) surfaceWidth = w;

        if (surfaceWidth <= 0) surfaceWidth = 1000;

        if (h > 0) surfaceHeight = h;

        if (surfaceHeight <= 0) surfaceHeight = 1000;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        visible = false;
    }

    public interface WallpaperLoadedListener {
    }
}
