/*
 * Holds one page's sensor requests. Each start method records a state and an event id in fields,
 * then registers the shared SensorEventHandler for the matching sensor type at UI rate. It returns
 * false when the device has no such sensor or registration fails. Shake and compass share the
 * orientation sensor, so stopOrientation ends both. Temperature tries the ambient type first and
 * falls back to the older temperature type. Only the accelerometer settings are written under
 * lock.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.mobads.remote.util.Logger;

/**
 * Starts and stops the sensors an ad page asks for. Readings go to one SensorEventHandler, which
 * fires them as events on the page's dispatcher. States: -1 off, 1 one reading, 2 every reading;
 * the compass also has 3, limited by minInterval and minChange. The event ids are the page's.
 */
class SensorHelper {
    /**
     * These fields are static, so every SensorHelper in the process shares them.
     */
    static long lastCompassTime = 0;
    static double lastHeading = 0;
    static long minInterval = 0;
    static double minChange = 0;
    static boolean forceFire = false;
    /**
     * Kept in fields so that start and stop use the same type: startGravity and stopGravity both
     * use linearAccelType.
     */
    static int extraTempType = Sensor.TYPE_AMBIENT_TEMPERATURE;
    static int linearAccelType = Sensor.TYPE_LINEAR_ACCELERATION;

    /**
     * Guards mode and accelEvent, which startAccelerometer writes together.
     */
    final Object lock = new Object();
    final JsInterface.Dispatcher dispatcher;
    final SensorManager sensorManager;
    final SensorEventHandler handler;

    /** Accelerometer: 0 fires once on a shake, 1 one reading, 2 every reading. */
    int mode = 0;
    /**
     * -1 means off until the matching start call sets a state; the stop methods leave these fields
     * unchanged.
     */
    int shakeState = -1;
    int compassState = -1;
    int tempState = -1;
    int proximityState = -1;
    int gyroState = -1;
    int gravityState = -1;
    int pressureState = -1;
    int lightState = -1;

    /**
     * Empty until the matching start call sets it.
     */
    String accelEvent = "";
    String shakeEvent = "";
    String compassEvent = "";
    String tempEvent = "";
    String proximityEvent = "";
    String gyroEvent = "";
    String gravityEvent = "";
    String pressureEvent = "";
    String lightEvent = "";

    SensorHelper(Context context, JsInterface.Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.handler = new SensorEventHandler(this);
    }

    /**
     * Needs at least three values, used as x, y and z. The timestamp is wall-clock milliseconds,
     * not the sensor event's own time.
     */
    String toAccelerationJson(float[] values) {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", System.currentTimeMillis());
            json.put("x", values[0]);
            json.put("y", values[1]);
            json.put("z", values[2]);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json.toString();
    }

    private boolean start(int type) {
        // getDefaultSensor gives null when the device lacks this type.
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor == null) {
            Logger.log("SensorHelper: no sensor of type " + type);
            return false;
        }
        // Every type uses SENSOR_DELAY_UI. The result is false when the system refuses the
        // registration.
        return sensorManager.registerListener(handler, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Unregisters the handler from this one sensor only, leaving other sensors running.
     */
    private void stop(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.unregisterListener(handler, sensor);
        }
    }

    boolean startAccelerometer(int mode, String eventId) {
        synchronized (lock) {
            this.mode = mode;
            accelEvent = eventId;
        }
        return start(Sensor.TYPE_ACCELEROMETER);
    }

    boolean startShake(int state, String eventId) {
        shakeState = state;
        shakeEvent = eventId;
        // Shake registers the orientation sensor, the same one the compass uses.
        return start(Sensor.TYPE_ORIENTATION);
    }

    boolean startCompass(int state, String eventId) {
        compassState = state;
        compassEvent = eventId;
        return start(Sensor.TYPE_ORIENTATION);
    }

    boolean startTemperature(int state, String eventId) {
        tempState = state;
        tempEvent = eventId;
        // || stops at the first success, so the older temperature type is registered only when the
        // ambient one is missing or refused.
        return start(extraTempType) || start(Sensor.TYPE_TEMPERATURE);
    }

    boolean startProximity(int state, String eventId) {
        proximityState = state;
        proximityEvent = eventId;
        return start(Sensor.TYPE_PROXIMITY);
    }

    boolean startGyroscope(int state, String eventId) {
        gyroState = state;
        gyroEvent = eventId;
        return start(Sensor.TYPE_GYROSCOPE);
    }

    boolean startGravity(int state, String eventId) {
        gravityState = state;
        gravityEvent = eventId;
        return start(linearAccelType);
    }

    boolean startPressure(int state, String eventId) {
        pressureState = state;
        pressureEvent = eventId;
        return start(Sensor.TYPE_PRESSURE);
    }

    boolean startLight(int state, String eventId) {
        lightState = state;
        lightEvent = eventId;
        return start(Sensor.TYPE_LIGHT);
    }

    void stopAccelerometer() {
        stop(Sensor.TYPE_ACCELEROMETER);
    }

    void stopOrientation() {
        // Stops delivery for both shake and compass, since both registered the orientation sensor;
        // their state fields keep their values.
        stop(Sensor.TYPE_ORIENTATION);
    }

    void stopTemperature() {
        // Both types are unregistered, whichever one startTemperature registered.
        stop(extraTempType);
        stop(Sensor.TYPE_TEMPERATURE);
    }

    void stopProximity() {
        stop(Sensor.TYPE_PROXIMITY);
    }

    void stopGyroscope() {
        stop(Sensor.TYPE_GYROSCOPE);
    }

    void stopGravity() {
        stop(linearAccelType);
    }

    void stopPressure() {
        stop(Sensor.TYPE_PRESSURE);
    }

    void stopLight() {
        stop(Sensor.TYPE_LIGHT);
    }

    void stopMagneticField() {
        stop(Sensor.TYPE_MAGNETIC_FIELD);
    }

    void stopLinearAcceleration() {
        stop(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    void stopRotationVector() {
        stop(Sensor.TYPE_ROTATION_VECTOR);
    }
}
