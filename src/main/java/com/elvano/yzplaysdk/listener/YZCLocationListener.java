/*
 * Abstract Android LocationListener base whose init stores a LocationManager and a jsFunc string,
 * then returns the same object, so it can be set up and passed on in one expression.
 */
package com.elvano.yzplaysdk.listener;

import android.location.LocationListener;
import android.location.LocationManager;

public abstract class YZCLocationListener implements LocationListener{
    private LocationManager locationManager;
    private String jsFunc;

    public LocationListener init(LocationManager locationManager, String jsFunc){
        this.locationManager = locationManager;
        this.jsFunc = jsFunc;
        return this;
    }
}
