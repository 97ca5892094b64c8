/*
 * Keeps the latest GPS fix and the latest gyroscope reading in static fields for any caller. init
 * builds the instance, whose constructor stores the context, registers a GPS listener through
 * LocationUtils, seeds the location with the best known fix and registers a gyroscope listener at
 * UI delay. The listeners overwrite the static fields on each update. getLocation re-queries
 * LocationUtils when no usable fix is held, and getGyro hands back the last event's values.
 * getInstance throws until init has run.
 */
package com.elvano.yad.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper {

    private static final float METER_POSITION = 0F;
    private static final long REFRESH_TIME = 500000;
    private static LocationHelper instance;
    private static Context mContext;
    private static Location mLocation;
    private static SensorEvent sensorEvent;

    private static LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private static SensorEventListener mGyroSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            sensorEvent = event;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Each call builds a new instance, so the constructor registers the same static listeners
     * again and re-seeds the location.
     */
    public static synchronized void init(Context context) {
        instance = new LocationHelper(context);
    }

    public static LocationHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("LocationHelper must be initialized first!");
    }

    private static void addLocationListener(Context context, String type, LocationListener listener) {
        LocationUtils.addLocationListener(context, type, REFRESH_TIME, METER_POSITION, listener);
    }

    private static void addLocationListener(Context context, LocationListener listener) {
        addLocationListener(context, LocationManager.GPS_PROVIDER, listener);
    }

    public LocationHelper(Context context) {
        mContext = context;
        addLocationListener(context, mLocationListener);
        mLocation = LocationUtils.getBestLocation(context, null);
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Failures while registering the gyroscope listener are printed and swallowed, so
        // construction still completes and getGyro keeps returning null.
        try {
            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            manager.registerListener(mGyroSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Location getLocation() {
        // A fix with a latitude or longitude of exactly 0 counts as unusable, so a fix at latitude
        // 0.0 triggers a fresh lookup on every call.
        if (mLocation == null || mLocation.getLatitude() == 0 || mLocation.getLongitude() == 0) {
            mLocation = LocationUtils.getBestLocation(mContext, null);
        }
        return mLocation;
    }

    public float[] getGyro() {
        if (sensorEvent == null) {
            return null;
        }
        // Returns the event's own array, not a copy, so callers share it with the sensor event.
        return sensorEvent.values;
    }
}
