package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix: an Android fix with how it was found (1 GPS, 6 network)
 * and the city and address it lies in, where known.
 */
public class AMapLocation extends Location {

    private final int locationType;
    private final String city;
    private final String address;

    public AMapLocation(Location fix, int locationType, String city, String address) {
        super(fix);
        this.locationType = locationType;
        this.city = city;
        this.address = address;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
