/*
 * Watches the accelerometer and skips to the next track through the playback service's engine when
 * the device is shaken. The constructor builds the listener, registers it with the sensor manager
 * and seeds the shared readings with Earth's gravity. The listener's callbacks read and update
 * these three fields on every event. create_shaker_listener registers the listener again, and
 * releaseShakerListener removes it. The context passed in must be an Activity, because the
 * constructor casts it to one to reach the sensor service.
 */
package com.alrinia.musicplayerproject.misc;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alrinia.musicplayerproject.services.PlaybackService;

public class DeviceShaking {

    private SensorManager mSensorManager;
    /**
     * Decaying sum of changes in magnitude, compared against 16 in the listener.
     */
    private float mAccel;
    /**
     * Magnitude of the latest reading in m/s², about 9.81 at rest in any orientation.
     */
    private float mAccelCurrent;
    private float mAccelLast;
    private int acceleration = 0;
    private SensorEventListener mSensorListener;
    private Context context;
    PlaybackService playback_service;

    public DeviceShaking(Context context, PlaybackService playback_service)
    {
        this.context = context;
        this.playback_service = playback_service;

        mSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {

                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];
                mAccelLast = mAccelCurrent;
                // Length of the acceleration vector, so the result does not depend on how the
                // phone is held.
                mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);

                float delta = mAccelCurrent - mAccelLast;
                // Decaying sum of magnitude changes. Old shakes fade by 10% per event, and a
                // steady reading adds about 0. Example: a jump from 9.81 to 30 gives about 20.2.
                mAccel = mAccel * 0.9f + delta;

                // Only the event that lifts the sum above 16 counts (mAccel - delta is the last
                // sum after its fade), so a reading held high advances one track.
                if (mAccel > 16 && mAccel - delta <= 16 * 0.9f)
                    playback_service.mServiceEngine.notificationPlayNextFile();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
            };
            mSensorManager = (SensorManager) ((Activity)this.context).getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);

            mAccel = 0.00f;
            // Seeding both readings with gravity makes the first reading at rest give a delta near
            // 0 instead of about 9.81.
            mAccelCurrent = SensorManager.GRAVITY_EARTH;
            mAccelLast = SensorManager.GRAVITY_EARTH;

            create_shaker_listener();
    }

    public void create_shaker_listener()
    {
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                        SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * After this call no shakes are seen until create_shaker_listener registers the listener
     * again.
     */
    public void releaseShakerListener()
    {
        mSensorManager.unregisterListener(mSensorListener);
    }

}
