package com.amap.api.navi.model;

/**
 * Stand-in for AMap's AMapNaviCross navigation data; the app only receives it.
 */
public class AMapNaviCross {
}
