package app.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * Base for wallpaper views that hold the shared layers and feed tilt offsets to some of them.
 * initSurface creates every layer and the renderer, and the lifecycle and sensor methods below
 * assume it has run.
 */
public abstract class BaseWallpaperView2 extends BaseSurfaceView implements TiltSensor.TiltListener {

    protected ElementLayer elementLayer;
    protected BackgroundLayer backgroundLayer;
    protected MagicTouchLayer magicTouchLayer;
    protected TiltSensor renderer;
    protected ClockLayer clockLayer;
    protected TextOverlay nameLayer;
    protected EmojiLayer emojiLayer;
    protected LayerSetLayer layerSetLayer;
    protected ParticleLayer particleLayer;
    protected FrameLayer frameLayer;

    public BaseWallpaperView2(Context context) {
        super(context);
    }

    public BaseWallpaperView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);

        // The renderer runs only while a surface exists: it starts here and stops in
        // surfaceDestroyed.
        renderer.start(getContext());
        renderer.setListener(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        renderer.stop(getContext());
    }

    // TiltSensor

    @Override
    public void onTiltChanged(float dx, float dy) {
        // Only these five layers follow tilt. The clock, name, particle and frame layers stay
        // fixed.
        elementLayer.setOffset(dx, dy);
        backgroundLayer.setOffset(dx, dy);
        magicTouchLayer.setOffset(dx, dy);
        emojiLayer.setOffset(dx, dy);
        layerSetLayer.setOffset(dx, dy);
    }

    @Override
    protected void initSurface() {
        super.initSurface();
        backgroundLayer = new BackgroundLayer();
        particleLayer = new ParticleLayer();
        frameLayer = new FrameLayer();
        elementLayer = new ElementLayer();
        magicTouchLayer = new MagicTouchLayer();
        renderer = new TiltSensor();
        clockLayer = new ClockLayer();
        nameLayer = new TextOverlay();
        emojiLayer = new EmojiLayer();
        layerSetLayer = new LayerSetLayer();
    }

    /**
     * One parallax value drives the element style, background padding, sample rate and spacing
     * together.
     */
    protected void applyStyle(int style) {
        elementLayer.setStyleIndex(style);
        backgroundLayer.setPadding(style);
        renderer.setSampleRate(style);
        clockLayer.setSpacing(style);
        layerSetLayer.setSpacing(style);
        // 0 switches the tilt sensor off
        if (style == 0) {
            renderer.stop(getContext());
        } else {
            renderer.start(getContext());
        }
    }
}
