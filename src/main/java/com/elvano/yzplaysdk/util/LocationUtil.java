/*
 * Wraps the system LocationManager in a process-wide singleton that reports to one LocationHelper.
 * initLocation checks permissions and hands over any last known fix. It then registers a single
 * reused listener with the network provider if that provider is enabled, otherwise with GPS. The
 * listener forwards status and location changes to the current helper.
 * removeLocationUpdatesListener unregisters that same listener, so it belongs after initLocation.
 */
package com.elvano.yzplaysdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * 获取位置
 */

public class LocationUtil {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile LocationUtil uniqueInstance;

    private Context mContext;
    private LocationHelper mLocationHelper;

    private LocationManager mLocationManager;

    private MyLocationListener myLocationListener;

    /**
     * Keeps the application context, so the singleton does not hold on to an Activity passed in.
     */
    private LocationUtil(Context context){
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context is passed.
     */
    public static LocationUtil getInstance(Context context){
        if(uniqueInstance == null){
            synchronized (LocationUtil.class){
                if(uniqueInstance == null) uniqueInstance = new LocationUtil(context);
            }
        }
        return uniqueInstance;
    }

    /**
     * Each call replaces the helper that callbacks go to. The listener is created once and reused
     * so removeUpdates can find it.
     */
    public void initLocation(LocationHelper locationHelper) {
        mLocationHelper = locationHelper;
        if(myLocationListener == null){
            myLocationListener = new MyLocationListener();
        }
        // On API level M and above, the call stops only when both fine and coarse permission are
        // missing; either one is enough to continue.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            mLocationHelper.onPermDenied();
            return;
        }
        Location location;
        if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            // 网络定位
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.e("LocationUtil", "LocationManager.NETWORK_PROVIDER");
            if(location != null) mLocationHelper.updateLastLocation(location);
            // Network updates use 0 ms and 0 m minimums, so they arrive as often as the provider
            // delivers them.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener);
        } else {
            // gps定位
            Log.e("LocationUtil", "LocationManager.GPS_PROVIDER");
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location != null) mLocationHelper.updateLastLocation(location);
            // GPS updates are throttled to at least 1000 ms and 50 m between fixes.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, myLocationListener);
        }

        // A missing last known fix reports failure, but the update request above stays active, so
        // updateLocation may still be called later.
        if(location == null){
            mLocationHelper.onLocationFailed();
        }
    }

    public void removeLocationUpdatesListener() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        if(mLocationManager != null){
            mLocationManager.removeUpdates(myLocationListener);
        }
    }

    public interface LocationHelper{

        void updateStatus(String provider, int status, Bundle extras);

        void updateLocation(Location location);

        void updateGPSStatus(GpsStatus gpsStatus);

        void onLocationFailed();

        void onPermDenied();

        void updateLastLocation(Location location);
    }

    /**
     * Provider enable and disable events are only logged, not forwarded to the helper.
     */
    private class MyLocationListener implements LocationListener{

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("LocationUtil", "onStatusChanged!");
            if(mLocationHelper != null){
                mLocationHelper.updateStatus(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e("LocationUtil", "onProviderEnabled!" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e("LocationUtil", "onProviderDisabled!" + provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e("LocationUtil", "onLocationChanged!");
            if(mLocationHelper != null){
                mLocationHelper.updateLocation(location);
            }
        }
    }
}
