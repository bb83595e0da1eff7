package com.amap.api.navi.model;

/**
 * Stand-in for AMap's AMapLaneInfo navigation data; the app only receives it.
 */
public class AMapLaneInfo {
}
