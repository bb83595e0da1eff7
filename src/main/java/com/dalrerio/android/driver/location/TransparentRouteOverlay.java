/*
 * Draws a driving route in a fully transparent colour at width 10, with node icons turned off.
 * Construction clears any earlier drawing by this overlay, adds the route to the map and zooms to
 * fit it.
 */
package com.dalrerio.android.driver.location;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.List;

public class TransparentRouteOverlay extends DrivingRouteOverlay {

    int routeIndex=-1;
    public TransparentRouteOverlay(Context context, AMap amap, DrivePath drivePath,
                          LatLonPoint latLonPoint, LatLonPoint latLonPoint1, List<LatLonPoint> list) {
        super(context, amap, drivePath, latLonPoint, latLonPoint1, list);
        // Set before addToMap so the setting is in place when this overlay draws.
        setNodeIconVisibility(false);
        removeFromMap();
        addToMap();
        zoomToSpan();
    }


    public TransparentRouteOverlay(Context context, AMap amap, DrivePath drivePath,
                          LatLonPoint latLonPoint, LatLonPoint latLonPoint1) {
        // Passes null for the passing-point list when no extra points are given.
        this(context, amap, drivePath, latLonPoint, latLonPoint1, null);
    }

    @Override
    protected int getDriveColor(){
        // An alpha byte of 00 in the ARGB string makes the line invisible.
        return Color.parseColor("#00000000");
    }

    @Override
    protected float getRouteWidth() {
        return 10f;
    }
}
