package com.obnofen.api.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the device's motion sensors between fixes: an estimate of speed from the accelerometer
 * (decaying towards 0 while the device is still), the altitude from the barometer and the bearing
 * from the rotation vector. Values stay 0 on devices without the sensor.
 */
public class SensorTracker implements SensorEventListener {

    /** Per-second decay of the speed estimate, so a still device settles at 0. */
    private static final double DECAY = 0.8;

    private final SensorManager sensorManager;
    private double speed;
    private double altitude;
    private float bearing;
    private long lastAccelerationTime;

    public SensorTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sensors the device lacks are skipped, and their value stays 0.
     */
    public void register() {
        if (sensorManager == null) {
            return;
        }
        registerSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        registerSensor(Sensor.TYPE_PRESSURE);
        registerSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    private void registerSensor(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Removes this listener from every sensor it was registered for.
     */
    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /** Estimated speed in m/s. */
    public synchronized double getSpeed() {
        return speed;
    }

    /** Altitude in metres from air pressure. */
    public synchronized double getAltitude() {
        return altitude;
    }

    /** Bearing in degrees, 0 to 360. */
    public synchronized float getBearing() {
        return bearing;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_LINEAR_ACCELERATION: {
                long now = event.timestamp;
                // The first sample only sets the time base. Event timestamps are in nanoseconds,
                // hence the / 1e9.
                if (lastAccelerationTime != 0) {
                    double dt = (now - lastAccelerationTime) / 1e9;
                    double a = Math.sqrt(event.values[0] * event.values[0]
                            + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
                    // v = v * 0.8^dt + |a| * dt. E.g. v 2 m/s, dt 0.2 s and |a| 0.5 m/s² give 2 *
                    // 0.956 + 0.1 ≈ 2.01 m/s.
                    speed = speed * Math.pow(DECAY, dt) + a * dt;
                }
                lastAccelerationTime = now;
                break;
            }
            case Sensor.TYPE_PRESSURE:
                // Altitude relative to standard sea-level pressure: a reading of 1013.25 hPa gives
                // 0 m.
                altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]);
                break;
            case Sensor.TYPE_ROTATION_VECTOR: {
                float[] rotation = new float[9];
                float[] orientation = new float[3];
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                SensorManager.getOrientation(rotation, orientation);
                // orientation[0] is the azimuth in radians, from -π to π; negative values are
                // wrapped, e.g. -90° becomes 270°.
                float degrees = (float) Math.toDegrees(orientation[0]);
                bearing = degrees < 0 ? degrees + 360 : degrees;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public synchronized String toString() {
        return "SensorTracker{speed=" + speed + ", altitude=" + altitude + ", bearing=" + bearing + "}";
    }
}
