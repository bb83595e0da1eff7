/*
 * Converts an AMap search-service coordinate into a map LatLng with the same latitude and
 * longitude.
 */
package com.dalrerio.android.driver.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class LatLonUtils {
    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
