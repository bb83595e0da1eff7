package com.amap.api.navi.model;

/**
 * Stand-in for AMap's AMapNaviTrafficFacilityInfo navigation data; the app only receives it.
 */
public class AMapNaviTrafficFacilityInfo {
}
