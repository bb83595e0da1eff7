package com.amap.api.navi.model;

/**
 * Stand-in for AMap's AMapNaviInfo navigation data; the app only receives it.
 */
public class AMapNaviInfo {
}
