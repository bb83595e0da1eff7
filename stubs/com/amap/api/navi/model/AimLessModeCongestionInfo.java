package com.amap.api.navi.model;

/**
 * Stand-in for AMap's AimLessModeCongestionInfo navigation data; the app only receives it.
 */
public class AimLessModeCongestionInfo {
}
