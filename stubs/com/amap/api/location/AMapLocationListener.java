package com.amap.api.location;

/**
 * Stand-in for AMap's location listener under its readable name.
 */
public interface AMapLocationListener extends b {
}
