package com.amap.api.navi.model;

/**
 * Stand-in for AMap's AimLessModeStat navigation data; the app only receives it.
 */
public class AimLessModeStat {
}
