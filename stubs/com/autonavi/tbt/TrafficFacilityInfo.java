package com.autonavi.tbt;

/**
 * Stand-in for AMap's traffic facility data; the app only receives it.
 */
public class TrafficFacilityInfo {
}
