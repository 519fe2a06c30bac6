/*
 * Keeps one shared accelerometer listener and publishes its latest x-axis reading, negated and
 * scaled by 1.7, in the public angle field. The first context passed to getInstance creates the
 * instance, and later contexts are ignored. Readings arrive only between onResume, which registers
 * the listener at normal delay, and onPause, which unregisters it; angle keeps its last value
 * while paused.
 */
package com.velmenia.utracker.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerManager {
	private static AccelerometerManager instance;

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	public float angle;

	private SensorEventListener callback = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// For example, a values[0] of 2.0 gives an angle of -3.4.
				angle = 1.7f * -event.values[0];
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// do nothing
		}
	};

	private AccelerometerManager(Context ctx) {
		this.mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		this.mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public static AccelerometerManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new AccelerometerManager(ctx);
		}
		return instance;
	}

	public void onPause() {
		mSensorManager.unregisterListener(callback);
	}

	public void onResume() {
		mSensorManager.registerListener(callback, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}
}
