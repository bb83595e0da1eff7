package com.amap.api.location;

/**
 * Stand-in for AMap's location listener, under the name the project calls it.
 */
public interface b {

    void onLocationChanged(AMapLocation location);
}
