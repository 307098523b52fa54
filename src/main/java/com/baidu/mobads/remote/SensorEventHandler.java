/*
 * Turns Android sensor callbacks into JSON strings and passes each one to
 * owner.dispatcher.fireEvent, together with the event object the owner keeps for that sensor type.
 * The owner's per-sensor state fields choose the behaviour. A state of 1 asks for a single
 * reading, so the handler sets the state to -1 and calls the matching stop method before firing.
 * For the orientation sensor, -1 turns off the shake output and the compass output. Accelerometer
 * handling runs under owner.lock, and the compass rate limit keeps its bookkeeping in static
 * SensorHelper fields and reads coordinates from LocationHelper.
 */
package com.baidu.mobads.remote;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.mobads.remote.util.Logger;

/**
 * <p>
 * 传感器事件回调类
 * 
 */
class SensorEventHandler implements SensorEventListener
{
	final SensorHelper owner;
	/**
	 * unsetValue is a sentinel far below any proximity reading; firstReading and secondReading
	 * start at it, and a value at or below it counts as not yet recorded.
	 */
	float unsetValue;
	float firstReading;
	float secondReading;

	SensorEventHandler(SensorHelper owner)
	{
		this.owner = owner;
		unsetValue = -100000000000F;
		firstReading = unsetValue;
		secondReading = unsetValue;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void onSensorChanged(SensorEvent event)
	{
		int sensorType = event.sensor.getType();
		float values[] = event.values;
		// owner.mode picks the accelerometer behaviour: 0 waits for a shake, 1 takes one reading
		// and stops, 2 streams every reading, and any other mode drops the event.
		if (sensorType == Sensor.TYPE_ACCELEROMETER)
			synchronized (owner.lock)
			{
				if (owner.mode == 0)
				{
					// A shake is a y or z component above 14 in magnitude, and x is ignored;
					// values {3, 2, -15.2} fire and then stop the accelerometer, so one shake
					// yields one event.
					if (Math.abs(values[1]) > 14F || Math.abs(values[2]) > 14F)
					{
						Logger.log("摇摇：values[0]=" + values[0] + ",values[1]=" + values[1] + ",values[2]=" + values[2] + " thread_id"
								+ Thread.currentThread().getId());
						owner.dispatcher.fireEvent(owner.accelEvent, owner.toAccelerationJson(values));
						owner.stopAccelerometer();
					}
				}
				else if (owner.mode == 1)
				{
					Logger.log("get加速度：values[0]=" + values[0] + ",values[1]=" + values[1] + ",values[2]=" + values[2]);
					owner.dispatcher.fireEvent(owner.accelEvent, owner.toAccelerationJson(values));
					owner.stopAccelerometer();
				}
				else if (owner.mode == 2)
				{
					Logger.log("watch加速度：values[0]=" + values[0] + ",values[1]=" + values[1] + ",values[2]=" + values[2]);
					owner.dispatcher.fireEvent(owner.accelEvent, owner.toAccelerationJson(values));
				}
			}
		else if (sensorType == Sensor.TYPE_ORIENTATION)
		{
			// Pitch (values[1]) decides up or down first, and a roll (values[2]) beyond 30 either
			// way overrides it: pitch -10 with roll 40 gives "left", pitch 5 with roll -45 gives
			// "right", pitch 5 with roll 10 gives "down".
			String direction;
			if (values[1] < 0.0F)
				direction = "up";
			else
				direction = "down";
			if (values[2] < -30F)
				direction = "right";
			else if (values[2] > 30F)
				direction = "left";
			try
			{
				// One orientation event can feed both the shake output and the compass output,
				// each checked on its own.
				if (owner.shakeState != -1)
				{
					JSONObject orientationJson = new JSONObject();
					orientationJson.put("timestamp", System.currentTimeMillis());
					orientationJson.put("direction", direction);
					if (owner.shakeState == 1)
					{
						owner.shakeState = -1;
						owner.stopOrientation();
					}
					Logger.log((new StringBuilder()).append("give AdService the orientation values:")
							.append(orientationJson.toString()).toString());
					owner.dispatcher.fireEvent(owner.shakeEvent, orientationJson.toString());
				}
				if (owner.compassState != -1)
				{
					// lastCompassTime is set when a rate-limited event fires, so elapsed is the
					// interval since the last fired event.
					long elapsed = System.currentTimeMillis() - SensorHelper.lastCompassTime;
					JSONObject compassJson = new JSONObject();
					// State 1 sends one heading and stops the sensor, state 2 streams every
					// heading, and state 3 sends rate-limited headings with a location;
					// trueHeading is always -1.
					if (owner.compassState == 1)
					{
						compassJson.put("timestamp", System.currentTimeMillis());
						compassJson.put("magneticHeading", values[0]);
						compassJson.put("trueHeading", -1);
						owner.compassState = -1;
						owner.stopOrientation();
						owner.dispatcher.fireEvent(owner.compassEvent, compassJson.toString());
					}
					else if (owner.compassState == 2)
					{
						compassJson.put("timestamp", System.currentTimeMillis());
						compassJson.put("magneticHeading", values[0]);
						compassJson.put("trueHeading", -1);
						Logger.log((new StringBuilder()).append("give AdService the Compass values:")
								.append(compassJson.toString()).toString());
						owner.dispatcher.fireEvent(owner.compassEvent, compassJson.toString());
					}
					else if (owner.compassState == 3)
					{
						// lastHeading is updated on every event, including suppressed ones, so
						// delta is the change since the previous reading, not since the last fired
						// event.
						double delta = Math.abs(values[0] - SensorHelper.lastHeading);
						SensorHelper.lastHeading = values[0];
						// By precedence this reads elapsed < minInterval || (delta < minChange &&
						// !forceFire), so forceFire lifts only the change limit. Any suppressed
						// event clears it. With minInterval 1000 and minChange 5, a heading of 103
						// after 100, 1500 ms on, is suppressed (delta 3) unless forceFire is set.
						if (elapsed < SensorHelper.minInterval || delta < SensorHelper.minChange && !SensorHelper.forceFire)
						{
							SensorHelper.forceFire = false;
							Logger.log((new StringBuilder())
									.append("frequency limit:")
									.append(elapsed)
									.append(" < ")
									.append(SensorHelper.minInterval)
									.append(" OR value-change limit:")
									.append(delta)
									.append("-")
									.append(values[0])
									.append(" > ")
									.append(SensorHelper.minChange)
									.append(" &not fireevent").toString());
						}
						else if (LocationHelper.longitude == -1D && LocationHelper.latitude == -1D)
							Logger.logValues(new Object[] { "error", "地理位置未准备好" });
						else
						{
							// This branch is reached only when both limits pass and a location
							// exists. Longitude and latitude both at -1 log an error and fire
							// nothing, and lastCompassTime stays unchanged.
							JSONObject locationJson = new JSONObject();
							locationJson.put("lng", LocationHelper.longitude);
							locationJson.put("lat", LocationHelper.latitude);
							compassJson.put("location", locationJson);
							compassJson.put("north", values[0]);
							SensorHelper.lastCompassTime = System.currentTimeMillis();
							owner.dispatcher.fireEvent(owner.compassEvent, compassJson.toString());
						}
					}
				}
			}
			catch (JSONException e)
			{
				// A put failure skips the rest of this orientation event, so a failure in the
				// shake JSON also skips the compass output.
				Logger.logException(e);
			}
		}
		else if (sensorType == SensorHelper.extraTempType || sensorType == Sensor.TYPE_TEMPERATURE)
		{
			// A failed put is only logged, and the event still fires with whatever the JSON holds;
			// the remaining sensor branches handle errors the same way.
			JSONObject json = new JSONObject();
			try
			{
				json.put("timestamp", System.currentTimeMillis());
				json.put("temperature", values[0]);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			if (owner.tempState == 1)
			{
				owner.tempState = -1;
				owner.stopTemperature();
			}
			owner.dispatcher.fireEvent(owner.tempEvent, json.toString());
		}
		else if (sensorType == Sensor.TYPE_PROXIMITY)
		{
			// Readings equal to firstReading are ignored. The first reading is stored, and the
			// first different one fills secondReading and fires. Neither field is reset here, so
			// readings 5, 5, 0, 3 fire on 0 and again on 3.
			if (firstReading != values[0])
				if (firstReading <= unsetValue)
					firstReading = values[0];
				else
				{
					if (secondReading <= unsetValue)
						secondReading = values[0];
					if (firstReading > unsetValue && secondReading > unsetValue)
					{
						JSONObject json = new JSONObject();
						try
						{
							json.put("timestamp", System.currentTimeMillis());
							// isClose is true on every fired event, whatever the reading.
							json.put("isClose", true);
						}
						catch (JSONException e)
						{
							Logger.logException(e);
						}
						owner.dispatcher.fireEvent(owner.proximityEvent, json.toString());
						// State 1 stops the proximity sensor after the event has fired.
						if (owner.proximityState == 1)
							owner.stopProximity();
					}
				}
		}
		else if (sensorType == Sensor.TYPE_GYROSCOPE)
		{
			// The gyroscope, linear-acceleration, pressure and light branches share one shape:
			// build the JSON, and for state 1 reset the state to -1 and stop the sensor before
			// firing, so one event goes out.
			JSONObject json = new JSONObject();
			try
			{
				json.put("timestamp", System.currentTimeMillis());
				json.put("x", values[0]);
				json.put("y", values[1]);
				json.put("z", values[2]);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			if (owner.gyroState == 1)
			{
				owner.gyroState = -1;
				owner.stopGyroscope();
			}
			owner.dispatcher.fireEvent(owner.gyroEvent, json.toString());
		}
		else if (sensorType == SensorHelper.linearAccelType)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("timestamp", System.currentTimeMillis());
				json.put("x", values[0]);
				json.put("y", values[1]);
				json.put("z", values[2]);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			// Linear-acceleration readings go out through the gravity state, stop method and
			// event.
			if (owner.gravityState == 1)
			{
				owner.gravityState = -1;
				owner.stopGravity();
			}
			owner.dispatcher.fireEvent(owner.gravityEvent, json.toString());
		}
		else if (sensorType == Sensor.TYPE_PRESSURE)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("timestamp", System.currentTimeMillis());
				json.put("pressure", values[0]);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			if (owner.pressureState == 1)
			{
				owner.pressureState = -1;
				owner.stopPressure();
			}
			owner.dispatcher.fireEvent(owner.pressureEvent, json.toString());
		}
		else if (sensorType == Sensor.TYPE_LIGHT)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("timestamp", System.currentTimeMillis());
				json.put("lux", values[0]);
			}
			catch (JSONException e)
			{
				Logger.logException(e);
			}
			if (owner.lightState == 1)
			{
				owner.lightState = -1;
				owner.stopLight();
			}
			owner.dispatcher.fireEvent(owner.lightEvent, json.toString());
		}
	}
}
