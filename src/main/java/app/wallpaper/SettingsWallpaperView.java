/*
 * Connects a settings store to the wallpaper layers. Each changed key is queued on a single worker
 * thread, and applySetting routes it to the matching layer setter, casting the stored value to
 * Integer, Float or String as that key needs. setup requires both the store and a nonzero surface
 * size. It creates the worker and the shared scheduler, registers as a listener, queues every key,
 * sizes each layer and applies the layer set. The background key runs loadBackground, which hands
 * the new rects on to the element, particle, emoji and layer-set layers. Shuffle goes through
 * cycleBackgroundStyle, which picks a different style and saves it from the main handler.
 */
package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import layout.BackgroundCalculator;
import resources.ArrayResources;
import resources.IntResources;
import settings.SettingsManager;
import settings.SettingsStore;
import settings.WallpaperConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class SettingsWallpaperView extends LayeredWallpaperView implements SettingsStore.SettingsListener {

    /**
     * The Handler is bound to the looper of the thread that builds the view; cycleBackgroundStyle
     * posts through it.
     */
    protected Handler handler = new Handler();
    protected ExecutorService executor;
    /**
     * Static and shared with BackgroundLayer and ClockLayer for deferred recycling. It is null
     * until the first setup() creates it.
     */
    protected static ScheduledExecutorService scheduler;
    protected SettingsStore settings;

    public SettingsWallpaperView(Context context) {
        super(context);
    }

    public SettingsWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);

        if (settings != null) {
            settings.addListener(this);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        if (settings != null) {
            settings.removeListener(this);
        }
    }

    // SETTINGS

    @Override
    public void notifySettingChanged(String key) {
        if (settings == null || executor == null) return;
        // One worker thread applies changes in the order they are notified. executor is created in
        // setup(), which applies every key, so a notification before that is dropped.
        executor.execute(() -> onSettingChanged(key));
    }

    private void onSettingChanged(String key) {
        applySetting(key);
    }

    /**
     * Keys not listed are ignored. A cast fails with ClassCastException on the worker thread if
     * the stored value has another type.
     */
    private void applySetting(String key) {
        Object obj = settings.get(key);
        switch (key) {
            case "background_style_v3":
                loadBackground();
                break;
            case "background_shuffle_v3":
                // BackgroundLayer.run calls cycleBackgroundStyle once the shuffle delay has
                // elapsed.
                backgroundLayer.setCallback((Integer) obj, this::cycleBackgroundStyle);
                break;
            case "background_parallax_v3":
                // The parallax value goes through applyParallax, so 0 also stops the tilt sensor.
                applyParallax((Integer) obj);
                break;
            case "background_frame_v3":
                frameLayer.setFrame((Integer) obj);
                break;
            case "background_layers_v3":
                setBackgroundLayers((Integer) obj);
                break;
            case "background_layerset_v3":
                // This case reads the key again and checks its type instead of casting obj. The
                // layer count and values come from resources.
                Object layerSetObj = settings.get("background_layerset_v3");
                if (layerSetObj != null && layerSetObj instanceof Integer) {
                    int layerSet = (int) layerSetObj;
                    int count = getContext().getResources().getInteger(IntResources.layerSetCount);
                    layerSetLayer.setLayerSet(layerSet, count, getContext().getResources().getIntArray(ArrayResources.layerSetValues));
                }
                break;
            case "clock_style_v3":
                clockLayer.setStyle((Integer) obj);
                break;
            case "clock_position_v3":
                clockLayer.setPositionIndex((Integer) obj);
                break;
            case "clock_size_v4":
                clockLayer.setSize((Float) obj);
                break;
            case "element_style_v3":
                elementLayer.setStyle((Integer) obj);
                break;
            case "element_number_v4":
                elementLayer.setCount((Float) obj);
                break;
            case "element_size_v4":
                elementLayer.setSize((Float) obj);
                break;
            case "element_size_delta_v4":
                elementLayer.setSizeDelta((Float) obj);
                break;
            case "element_speed_v4":
                elementLayer.setSpeed((Float) obj);
                break;
            case "magictouch_sound_v3":
                magicTouchLayer.setSound((Integer) obj);
                break;
            case "magictouch_style_v3":
                magicTouchLayer.setStyle((Integer) obj);
                break;
            case "magictouch_volume_v4":
                magicTouchLayer.setVolume((Float) obj);
                break;
            case "yourname_position_v3":
                nameLayer.setPosition((Integer) obj);
                break;
            case "yourname_color_v3":
                nameLayer.setColor((Integer) obj);
                break;
            case "yourname_typeface_v3":
                nameLayer.setFont((Integer) obj);
                break;
            case "yourname_size_v4":
                nameLayer.setTextSize((Float) obj);
                break;
            case "yourname_pattern_v3":
                nameLayer.setImage((Integer) obj);
                break;
            case "yourname_text_v3":
                nameLayer.setText((String) obj);
                break;
            case "decoration_style_v3":
                particleLayer.setStyle((Integer) obj);
                break;
            case "decoration_speed_v4":
                particleLayer.setSpeed((Float) obj);
                break;
            case "emoji_items_v3":
                emojiLayer.setItems((String) obj);
                break;
            case "emoji_animation_v3":
                emojiLayer.setAnimation((Integer) obj);
                break;
            case "emoji_number_v4":
                emojiLayer.setNumber((Float) obj);
                break;
            case "emoji_size_v4":
                emojiLayer.setSize((Float) obj);
                break;
            case "emoji_speed_v4":
                emojiLayer.setSpeed((Float) obj);
                break;
        }
    }

    /**
     * setup does nothing until the surface size is known.
     */
    public void setChoiceMap(SettingsStore settings) {
        this.settings = settings;
        setup();
    }

    protected void setup() {
        if (settings == null || surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }

        // Every setup() makes a fresh single-thread executor that takes the place of the earlier
        // one, which finishes its queued settings and ends. The shared scheduler is made once.
        if (executor != null) executor.shutdown();
        executor = Executors.newFixedThreadPool(1);

        if (scheduler == null) scheduler = Executors.newScheduledThreadPool(1);

        settings.addListener(this);

        // These keys are applied on the worker in the order they are queued here, running
        // alongside the sizing calls below.
        notifySettingChanged("background_parallax_v3");

        notifySettingChanged("decoration_style_v3");
        notifySettingChanged("decoration_speed_v4");

        notifySettingChanged("element_style_v3");
        notifySettingChanged("element_number_v4");
        notifySettingChanged("element_size_v4");
        notifySettingChanged("element_size_delta_v4");
        notifySettingChanged("element_speed_v4");

        notifySettingChanged("magictouch_style_v3");
        notifySettingChanged("magictouch_sound_v3");
        notifySettingChanged("magictouch_volume_v4");

        notifySettingChanged("background_style_v3");
        notifySettingChanged("background_shuffle_v3");
        notifySettingChanged("background_layerset_v3");
        notifySettingChanged("background_layers_v3");
        notifySettingChanged("background_frame_v3");

        notifySettingChanged("clock_style_v3");
        notifySettingChanged("clock_position_v3");
        notifySettingChanged("clock_size_v4");

        notifySettingChanged("yourname_text_v3");
        notifySettingChanged("yourname_color_v3");
        notifySettingChanged("yourname_typeface_v3");
        notifySettingChanged("yourname_size_v4");
        notifySettingChanged("yourname_pattern_v3");
        notifySettingChanged("yourname_position_v3");

        notifySettingChanged("emoji_items_v3");
        notifySettingChanged("emoji_animation_v3");
        notifySettingChanged("emoji_number_v4");
        notifySettingChanged("emoji_size_v4");
        notifySettingChanged("emoji_speed_v4");

        // The sizing calls below run on the calling thread, so the first queued background load
        // may run before or after them.
        magicTouchLayer.setSurfaceSize(surfaceWidth, surfaceHeight);
        backgroundLayer.setWidth(surfaceWidth).setHeight(surfaceHeight);
        frameLayer.setWidth(surfaceWidth).setHeight(surfaceHeight);
        clockLayer.setBounds(surfaceWidth, surfaceHeight);
        nameLayer.setSize(surfaceWidth, surfaceHeight);
        emojiLayer.setBounds(surfaceWidth, surfaceHeight);
        layerSetLayer.setWidth(surfaceWidth).setHeight(surfaceHeight);


        // The layer set is applied here directly rather than through the worker.
        Object layerSetObj = settings.get("background_layerset_v3");
        if (layerSetObj != null && layerSetObj instanceof Integer) {
            int layerSet = (int) layerSetObj;
            int layerCount = getContext().getResources().getInteger(IntResources.layerSetCount);
            layerSetLayer.setLayerSet(layerSet, layerCount, getContext().getResources().getIntArray(ArrayResources.layerSetValues));
        }

        // Queued again after every layer is sized, so at least one loadBackground runs with these
        // sizes in place.
        notifySettingChanged("background_style_v3");

    }

    // background
    private void cycleBackgroundStyle() {
        // This runs on whichever thread calls BackgroundLayer.run.
        Object obj = settings.get("background_style_v3");
        if (obj == null) {
            return;
        }
        if (!(obj instanceof Integer)) return;
        int currentStyle = (int) obj;

        int newStyle = currentStyle;
        // nextStyle is called until it returns a style other than the current one.
        while (newStyle == currentStyle) {
            // pick a different style
            newStyle = BackgroundCalculator.nextStyle(settings.getInt("background_style_v3"));
        }

        // store and apply it on the main thread
        final int finalNewStyle = newStyle;
        // Saving happens on the handler's thread instead of the caller's.
        handler.post(() -> saveBackgroundStyle(finalNewStyle));
    }

    private void saveBackgroundStyle(int style) {
        // The style is written to both this view's store and the SettingsManager singleton.
        settings.putInt("background_style_v3", style);
        SettingsManager.getInstance().putInt("background_style_v3", style);
    }

    public void loadBackground() {

        Bitmap new_bmp = BitmapLoader.load((Integer) settings.get("background_style_v3"));
        int padding = getContext().getResources().getInteger(IntResources.parallaxPadding);

        RectF scaledRect = BackgroundCalculator.computeScaledRect(new_bmp, surfaceWidth, surfaceHeight);
        RectF innerRect = BackgroundCalculator.computeInnerRect((Integer) settings.get("background_style_v3"),
                scaledRect, surfaceWidth, surfaceHeight);

        // setBitmap goes first because the following layers take the background layer's live base
        // and inner rects.
        backgroundLayer.setBitmap(new_bmp, padding, scaledRect, innerRect);

        elementLayer.setRects(backgroundLayer.getBaseRect(), backgroundLayer.getInnerRect());

        // The particle origin depends on the background style, so it is set before the particle
        // rects.
        particleLayer.setBackgroundStyle((Integer) settings.get("background_style_v3"));

        particleLayer.setRects(backgroundLayer.getBaseRect(), backgroundLayer.getInnerRect());

        // The element count is applied again now that the element rects have changed.
        elementLayer.setCount((Float) settings.get("element_number_v4"));

        emojiLayer.setBaseRect(backgroundLayer.getBaseRect());
        emojiLayer.update();

        // For styles at or above the background count, the layer-set rect is computed from
        // background 0's bitmap, which is recycled one second later. Other styles reuse the rect
        // of the loaded bitmap.
        if (((Integer) settings.get("background_style_v3")) >= WallpaperConfig.getBackgroundCount()) {
            Bitmap bmp = BitmapLoader.load(0);
            scaledRect = BackgroundCalculator.computeScaledRect(bmp, surfaceWidth, surfaceHeight);
            scheduler.schedule(() -> recycleBitmap(bmp), 1, TimeUnit.SECONDS);
        }
        layerSetLayer.setRect(scaledRect);
    }

    /**
     * Skips null and already recycled bitmaps.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setBackgroundLayers(int layers) {
        layerSetLayer.setLayers(layers);
    }

}
