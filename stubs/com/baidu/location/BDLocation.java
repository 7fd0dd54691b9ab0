// Stand-in for the Baidu location SDK: a location fix, here wrapping an Android Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    // Accuracy radius in metres.
    public float getRadius() {
        return location.getAccuracy();
    }

    // Android's fixes are plain GPS coordinates.
    public String getCoorType() {
        return "wgs84";
    }

    // The stand-in has one kind of fix, the last known one, so the type is always 0.
    public int getLocType() {
        return 0;
    }
}
