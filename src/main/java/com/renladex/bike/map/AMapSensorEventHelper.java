/*
 * Listens to the orientation sensor and turns the marker given to setCurrentMarker to match each
 * reading. registerSensorListener and unRegisterSensorListener start and stop the listening. While
 * no marker is set, readings are ignored.
 */
package com.renladex.bike.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the current location marker to the compass heading of the device.
 */
public class AMapSensorEventHelper implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Marker mMarker;

    public AMapSensorEventHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // This is null on devices without the sensor; registerSensorListener then does nothing.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The azimuth turns clockwise, a marker's rotate angle counter-clockwise.
        if (mMarker != null) {
            // For example, an azimuth of 90 (east) gives a rotate angle of 270, and an azimuth of
            // 0 gives 360, which is the same as 0.
            mMarker.setRotateAngle(360 - event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
