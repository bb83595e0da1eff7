package com.amap.api.navi.model;

/**
 * Stand-in for AMap's navigation position.
 */
public class AMapNaviLocation {

    private final NaviLatLng coord;

    public AMapNaviLocation(NaviLatLng coord) {
        this.coord = coord;
    }

    public NaviLatLng getCoord() {
        return coord;
    }
}
