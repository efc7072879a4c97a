/*
 * Turns accelerometer readings into a tilt pair clamped to -1..1. The sensor callback only stores
 * the latest values. refresh low-pass filters them, takes the change in x and z since the previous
 * refresh, drops changes that are tiny or too large, accumulates the rest and notifies the
 * listener. start and stop both reset the tilt to zero.
 */
package app.wallpaper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class TiltSensor {

    private Sensor accelerometer;
    private SensorManager sensorManager;

    /**
     * Previous smoothed x and z used to form per-refresh deltas; index 1 holds z.
     */
    private float[] lastReading = new float[2];
    /**
     * Null until the first sensor event, which makes refresh a no-op until then.
     */
    private float[] gravityValues;
    private float tiltX;
    private float tiltY;
    private TiltListener listener;
    private final static float LOWPASS_ALPHA = 0.13f;
    /**
     * Starts at zeros, so the filtered values ramp up toward the first readings over several
     * refreshes.
     */
    private float[] smoothedValues = new float[3];
    private int parallax;

    // Фильтрация шумов и резких скачков
    private float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            // Each call moves 13% of the way toward the input; e.g. output 0 and input 9.8 give
            // 1.274.
            output[i] = output[i] + LOWPASS_ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    // Обработка значений акселерометра
    private void updateTilt(float[] sensorValues) {
        if (sensorValues == null) return;

        smoothedValues = lowPass(sensorValues, smoothedValues);

        float x = smoothedValues[0];
        float z = smoothedValues[2];

        float deltaX = x - lastReading[0];
        float deltaY = z - lastReading[1];

        lastReading[0] = x;
        lastReading[1] = z;

        // A delta below 0.01 counts as noise and one above 1 as a jump, and both become 0; e.g.
        // 0.5 passes and 1.5 is dropped.
        if (Math.abs(deltaX) > 1 || Math.abs(deltaX) < 0.01) deltaX = 0;
        if (Math.abs(deltaY) > 1 || Math.abs(deltaY) < 0.01) deltaY = 0;

        // x moves are halved and z moves divided by five, so a 0.5 delta adds 0.25 to tiltX but
        // only 0.1 to tiltY.
        tiltX += deltaX / 2;
        tiltY += deltaY / 5;

        if (tiltX < -1) tiltX = -1;
        if (tiltX > 1) tiltX = 1;
        if (tiltY < -1) tiltY = -1;
        if (tiltY > 1) tiltY = 1;

        if (listener != null) listener.onTiltChanged(tiltX, tiltY);
    }

    public void start(Context context) {
        if (context == null) return;

        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager == null) return;

        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        if (accelerometer == null) return;
        // Nothing starts until setParallax gives a nonzero value. Registration itself always
        // uses SENSOR_DELAY_GAME.
        if (parallax == 0) return;

        tiltX = 0;
        tiltY = 0;
        if (listener != null) listener.onTiltChanged(tiltX, tiltY);

        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop(Context context) {
        if (context == null) return;
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        if (sensorManager == null) return;
        sensorManager.unregisterListener(sensorListener);

        tiltX = 0;
        tiltY = 0;
        if (listener != null) listener.onTiltChanged(tiltX, tiltY);
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        updateTilt(gravityValues);
    }

    // Обработчик событий датчика
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Cloned because the framework may reuse the event and its array after the
                // callback returns.
                gravityValues = event.values.clone();
            }
        }
    };

    public interface TiltListener {
        void onTiltChanged(float x, float z);
    }

    public TiltSensor setParallax(int parallax) {
        this.parallax = parallax;
        return this;
    }
}
