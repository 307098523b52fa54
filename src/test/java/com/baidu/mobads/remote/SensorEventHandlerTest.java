/*
 * Checks how SensorHelper, reached through a JsInterface, turns readings into events on that
 * JsInterface's dispatcher. Robolectric's ShadowSensorManager registers eight sensor types and
 * pushes readings to the listener registered for each sensor. Each start call takes a mode number
 * and an event id. Tests read back the recorded id and JSON pairs and ask whether helper.handler
 * is still registered for a sensor. The static tuning fields on SensorHelper and LocationHelper
 * are reset before every test because they carry over within the process. The last test builds an
 * AdView to show that hiding its window unregisters every sensor.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Sensor readings, fed as the SensorManager would, become events on the ad page's dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class SensorEventHandlerTest {

    /**
     * These eight types are added in setUp, and every loop that checks registration walks the same
     * list.
     */
    private static final int[] TYPES = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_AMBIENT_TEMPERATURE,
            Sensor.TYPE_LINEAR_ACCELERATION };
    private SensorManager manager;
    private ShadowSensorManager shadow;
    private JsInterface js;
    private SensorHelper helper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadow = shadowOf(manager);
        for (int type : TYPES) {
            // Each type is added so that getDefaultSensor finds a sensor the helper can register
            // for and feed can address.
            shadow.addSensor(ShadowSensor.newInstance(type));
        }
        SensorHelper.lastCompassTime = 0;
        SensorHelper.lastHeading = 0;
        // A zero interval and zero change turn off the compass throttle, and zero lastCompassTime
        // and lastHeading clear the previous reading.
        SensorHelper.minInterval = 0;
        SensorHelper.minChange = 0;
        SensorHelper.forceFire = false;
        // -1 for both coordinates is the state the limited compass test starts from, in which no
        // heading event fires until a location arrives.
        LocationHelper.longitude = -1;
        LocationHelper.latitude = -1;
        js = new JsInterface(context);
        // The helper comes from the JsInterface so that its events land in js.dispatcher, which
        // events() reads.
        helper = js.getSensorHelper();
    }

    /** Delivers a reading to the listener registered for that sensor, as the SensorManager does. */
    private void feed(int type, float... values) {
        Sensor sensor = manager.getDefaultSensor(type);
        // Only listeners registered for this sensor receive the event, so a reading sent after the
        // helper unregisters is dropped.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(System.nanoTime()).build(), sensor);
    }

    private boolean listening(int type) {
        // helper.handler is the listener object the helper registers for every sensor.
        return shadow.hasListener(helper.handler, manager.getDefaultSensor(type));
    }

    /** The JSON of every event the page got with this id. */
    private List<JSONObject> events(String id) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // Each dispatcher entry is an id at index 0 and that event's JSON text at index 1.
        for (String[] e : js.dispatcher.events) {
            if (e[0].equals(id)) {
                out.add(new JSONObject(e[1]));
            }
        }
        return out;
    }

    @Test
    public void shakeFiresOnceWhenYOrZPassesFourteen() throws Exception {
        // Mode 0 with the accelerometer makes it a one-shot shake detector.
        assertTrue(helper.startAccelerometer(0, "shake"));
        // Trace: x = 30 is not tested, and y = 14 and z = -14 sit exactly on the limit, so nothing
        // fires and the sensor stays registered; the limit is strict on the size of y or z.
        feed(Sensor.TYPE_ACCELEROMETER, 30f, 14f, -14f);
        assertEquals(0, events("shake").size());
        assertTrue(listening(Sensor.TYPE_ACCELEROMETER));

        feed(Sensor.TYPE_ACCELEROMETER, 1f, 2f, -14.5f);
        // This reading would pass the limit on y, but it is not reported because the first shake
        // already unregistered the sensor.
        feed(Sensor.TYPE_ACCELEROMETER, 1f, 20f, 3f);
        List<JSONObject> shakes = events("shake");
        assertEquals(1, shakes.size());
        assertEquals(-14.5, shakes.get(0).getDouble("z"), 1e-6);
        assertFalse(listening(Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void oneShotStatesFireOnceAndStopTheirSensorWhileWatchesGoOn() throws Exception {
        // Mode 1 makes each start a one-shot that reports the first reading and then unregisters.
        // startShake listens on the orientation sensor and startGravity on linear acceleration.
        helper.startAccelerometer(1, "accel");
        helper.startShake(1, "direction");
        helper.startGyroscope(1, "gyro");
        helper.startLight(1, "light");
        helper.startPressure(1, "pressure");
        helper.startTemperature(1, "temp");
        helper.startGravity(1, "gravity");
        // Each reading is fed twice, and the second round must produce no events because every
        // sensor has stopped.
        for (int i = 0; i < 2; i++) {
            feed(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 3f);
            feed(Sensor.TYPE_ORIENTATION, 0f, -5f, 40f);
            feed(Sensor.TYPE_GYROSCOPE, 0.1f, 0.2f, 0.3f);
            feed(Sensor.TYPE_LIGHT, 120f, 0f, 0f);
            feed(Sensor.TYPE_PRESSURE, 1013f, 0f, 0f);
            feed(Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f, 0f, 0f);
            feed(Sensor.TYPE_LINEAR_ACCELERATION, 0f, 0.5f, 0f);
        }
        for (String id : new String[] { "accel", "direction", "gyro", "light", "pressure", "temp", "gravity" }) {
            assertEquals(id, 1, events(id).size());
        }
        // The orientation reading 0, -5, 40 is reported with direction left.
        assertEquals("left", events("direction").get(0).getString("direction"));
        assertEquals(120.0, events("light").get(0).getDouble("lux"), 1e-6);
        assertEquals(21.5, events("temp").get(0).getDouble("temperature"), 1e-6);
        // All eight types are checked, including proximity, which was never started.
        for (int type : TYPES) {
            assertFalse("type " + type, listening(type));
        }
        // The shake and gravity one-shots leave their state fields at -1 once they fire.
        assertEquals(-1, helper.shakeState);
        assertEquals(-1, helper.gravityState);

        // Mode 2 keeps listening. Its three readings join the one earlier mode-1 event, giving 4
        // accel events.
        helper.startAccelerometer(2, "accel");
        helper.startCompass(2, "compass");
        for (int i = 0; i < 3; i++) {
            feed(Sensor.TYPE_ACCELEROMETER, 1f, 2f, 3f);
            feed(Sensor.TYPE_ORIENTATION, 90f + i, 0f, 0f);
        }
        assertEquals(4, events("accel").size());
        // The third compass event carries 90 + 2 = 92.
        assertEquals(92.0, events("compass").get(2).getDouble("magneticHeading"), 1e-6);
        assertTrue(listening(Sensor.TYPE_ACCELEROMETER));
        assertTrue(listening(Sensor.TYPE_ORIENTATION));
    }

    /** A heading read a minute after the last one, or at once (the handler reads the real clock). */
    private void heading(boolean later, float north) {
        if (later) {
            // Moving the last event time back 60 s makes this reading arrive a minute after it,
            // since the handler compares against the real clock.
            SensorHelper.lastCompassTime -= 60000;
        }
        feed(Sensor.TYPE_ORIENTATION, north, 0f, 0f);
    }

    @Test
    public void limitedCompassWaitsForALocationThenKeepsToItsLimitsUnlessForced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The throttle allows an event at most every 30 s, and only for a heading change of at
        // least 10 degrees.
        SensorHelper.minInterval = 30000;
        SensorHelper.minChange = 10;
        js.startHeadingWatch("heading");
        heading(true, 100f);
        // No location is known yet, so even a reading a minute later fires nothing.
        assertEquals(0, events("heading").size());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The simulated fix is delivered on the main looper, so it is idled before the next
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        heading(true, 130f);
        List<JSONObject> fired = events("heading");
        // The first event carries the heading and the location just delivered.
        assertEquals(1, fired.size());
        assertEquals(130.0, fired.get(0).getDouble("north"), 1e-6);
        assertEquals(116.4, fired.get(0).getJSONObject("location").getDouble("lng"), 1e-6);
        assertEquals(39.9, fired.get(0).getJSONObject("location").getDouble("lat"), 1e-6);

        SensorHelper.forceFire = true;
        heading(false, 170f); // too soon even when forced; clears forceFire
        heading(true, 175f); // too small a change
        heading(true, 172f); // too small a change, falling
        assertEquals(1, events("heading").size());
        SensorHelper.forceFire = true;
        // A forced reading a minute later fires despite the small change, so forcing skips the
        // change limit but not the time limit.
        heading(true, 173f);
        assertEquals(2, events("heading").size());

        // readings 20 s apart: the second comes 40 s after the last event and fires
        SensorHelper.lastCompassTime -= 20000;
        // This reading is only 20 s after the last event, under the 30 s interval, so it is
        // dropped even though it differs by more than 10 degrees.
        heading(false, 200f);
        SensorHelper.lastCompassTime -= 20000;
        heading(false, 230f);
        assertEquals(3, events("heading").size());
        // The heading watch keeps its sensor after firing.
        assertTrue(listening(Sensor.TYPE_ORIENTATION));
    }

    @Test
    public void proximityFiresIsCloseOnEachChangeFromTheFirstReading() throws Exception {
        helper.startProximity(2, "near");
        feed(Sensor.TYPE_PROXIMITY, 5f);
        feed(Sensor.TYPE_PROXIMITY, 5f);
        // The first reading only sets the baseline, and a repeat of it is not a change.
        assertEquals(0, events("near").size());
        feed(Sensor.TYPE_PROXIMITY, 0f);
        feed(Sensor.TYPE_PROXIMITY, 5f);
        // Two changes, 5 to 0 and then 0 to 5, followed by a third back to 0, give two events
        // after the first change plus this one, and 0 is reported as isClose true.
        feed(Sensor.TYPE_PROXIMITY, 0f);
        List<JSONObject> near = events("near");
        assertEquals(2, near.size());
        assertTrue(near.get(1).getBoolean("isClose"));
        assertTrue(listening(Sensor.TYPE_PROXIMITY));

        // Setting the state to 1 makes the next reading fire even though it repeats 0, and then
        // unregisters the sensor.
        helper.proximityState = 1;
        feed(Sensor.TYPE_PROXIMITY, 0f);
        assertEquals(3, events("near").size());
        assertFalse(listening(Sensor.TYPE_PROXIMITY));
    }

    @Test
    public void hidingTheAdViewStopsEverySensor() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        AdView view = new AdView(controller.get(), null, false, 0);
        controller.get().setContentView(view);
        // The JsInterface is taken from the AdView's container, so the helper belongs to the view
        // whose window is hidden below.
        js = view.getAdContainer().getController();
        helper = js.getSensorHelper();
        helper.startAccelerometer(2, "accel");
        helper.startCompass(2, "compass");
        helper.startGyroscope(2, "gyro");
        helper.startLight(2, "light");
        helper.startPressure(2, "pressure");
        helper.startProximity(2, "near");
        helper.startTemperature(2, "temp");
        helper.startGravity(2, "gravity");
        for (int type : TYPES) {
            assertTrue("type " + type, listening(type));
        }

        // Robolectric leaves window visibility alone on stop; the window manager would hide the window.
        controller.pause().stop().get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
        for (int type : TYPES) {
            assertFalse("type " + type, listening(type));
        }
    }
}
