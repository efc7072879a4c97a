/*
 * Wallpaper service whose engines each relay surface, visibility and touch callbacks to their own
 * DefaultWallpaperView. onCreate stores the application context before any engine exists, which
 * asset loading needs. Each engine builds its view in its own onCreate, gives it the surface
 * holder and the SettingsManager choices, and then forwards lifecycle calls in order.
 */
package app.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import common.AppContext;
import settings.SettingsManager;

/**
 * Android binds this service and each engine draws the wallpaper through its own view.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any engine, since BackgroundCalculator.loadAsset and MagicTouchLayer's
        // sound loading read AppContext.
        AppContext.setContext(this);
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends Engine {

        DefaultWallpaperView view;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Engines don't receive touches unless this is enabled, and without it onTouchEvent is
            // never called.
            setTouchEventsEnabled(true);
            view = new DefaultWallpaperView(LiveWallpaperService.this);
            view.setHolder(surfaceHolder);
            view.setChoiceMap(SettingsManager.getInstance());
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            view.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            view.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            view.surfaceDestroyed(holder);
        }

        /**
         * Hiding stops the loops and the sensor as a destroyed surface does, and showing again starts
         * them as a created one does.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Comparing with view.visible skips calls that would repeat the current state, so
            // loops are neither started twice nor stopped twice.
            if (visible == view.visible) return;
            if (visible) {
                view.surfaceCreated(getSurfaceHolder());
            } else {
                view.surfaceDestroyed(getSurfaceHolder());
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            view.onTouch(view, event);
            view.markTouched();
        }
    }
}
