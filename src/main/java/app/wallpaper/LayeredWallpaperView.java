/*
 * Gives subclasses every wallpaper layer plus the tilt sensor, and ties the sensor's running to
 * the surface's lifetime. Tilt offsets from the sensor go to the layers that move with tilt.
 * applyParallax pushes one setting to every parallax-aware part and starts or stops the sensor to
 * match. The layer fields are null before initSurface, so nothing that dereferences them may run
 * earlier.
 */
package app.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * Base for wallpaper views that hold the shared layers and feed tilt offsets to some of them.
 * initSurface creates every layer and the tilt sensor, and the lifecycle and sensor methods below
 * assume it has run.
 */
public abstract class LayeredWallpaperView extends BaseSurfaceView implements TiltSensor.TiltListener {

    /**
     * Protected so subclasses can configure and draw the layers.
     */
    protected ElementLayer elementLayer;
    protected BackgroundLayer backgroundLayer;
    protected MagicTouchLayer magicTouchLayer;
    protected TiltSensor tiltSensor;
    protected ClockLayer clockLayer;
    protected TextOverlay nameLayer;
    protected EmojiLayer emojiLayer;
    protected LayerSetLayer layerSetLayer;
    protected ParticleLayer particleLayer;
    protected FrameLayer frameLayer;

    public LayeredWallpaperView(Context context) {
        super(context);
    }

    public LayeredWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);

        // The tilt sensor runs only while a surface exists: it starts here and stops in
        // surfaceDestroyed.
        tiltSensor.start(getContext());
        tiltSensor.setListener(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        tiltSensor.stop(getContext());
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
        // The super call runs first. Afterwards every layer field is non-null, and calling this
        // again replaces all layers with fresh ones, dropping their state.
        super.initSurface();
        backgroundLayer = new BackgroundLayer();
        particleLayer = new ParticleLayer();
        frameLayer = new FrameLayer();
        elementLayer = new ElementLayer();
        magicTouchLayer = new MagicTouchLayer();
        tiltSensor = new TiltSensor();
        clockLayer = new ClockLayer();
        nameLayer = new TextOverlay();
        emojiLayer = new EmojiLayer();
        layerSetLayer = new LayerSetLayer();
    }

    /**
     * One parallax value goes to the elements, background, tilt sensor, clock and layer set
     * together.
     */
    protected void applyParallax(int parallax) {
        elementLayer.setParallax(parallax);
        backgroundLayer.setParallax(parallax);
        tiltSensor.setParallax(parallax);
        clockLayer.setParallax(parallax);
        layerSetLayer.setParallax(parallax);
        // 0 switches the tilt sensor off
        if (parallax == 0) {
            tiltSensor.stop(getContext());
        } else {
            tiltSensor.start(getContext());
        }
    }
}
