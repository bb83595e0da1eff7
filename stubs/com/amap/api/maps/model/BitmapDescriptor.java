package com.amap.api.maps.model;

/**
 * Stand-in for AMap's marker image: the drawable resource it comes from.
 */
public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
