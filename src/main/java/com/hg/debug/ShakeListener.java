/*
 * Each accelerometer reading is compared with the one before. When the summed absolute change on
 * the three axes exceeds the threshold, the listener is told. Registration happens in the
 * constructor at game rate.
 */
package com.hg.debug;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction on and reports a shake.
 */
public class ShakeListener implements SensorEventListener {
	// change of acceleration (m/s^2) between two readings that counts as a shake
	private static final float SHAKE_THRESHOLD = 15f;
	private OnShakeListener mOnShakeListener;
	private float mLastX, mLastY, mLastZ;
	private boolean mHasLast;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// On a device without an accelerometer nothing is registered, so onShake is never
			// called.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The first reading only seeds the last values, since there is nothing to compare it with.
		if (mHasLast) {
			// Example: (0, 0, 9.8) then (10, 5, 9.8) gives 10 + 5 + 0 = 15, which is not above 15,
			// so there is no shake.
			float delta = Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ);
			if (delta > SHAKE_THRESHOLD && mOnShakeListener != null) {
				mOnShakeListener.onShake();
			}
		}
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mHasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
