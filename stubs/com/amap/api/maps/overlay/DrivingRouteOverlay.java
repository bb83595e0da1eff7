package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's drive route overlay: puts the route's line and its end markers on the map
 * data, and fits the camera to them.
 */
public class DrivingRouteOverlay {

    private final AMap map;
    private final List<LatLng> line = new ArrayList<>();
    private final LatLng start;
    private final LatLng end;
    private final List<MarkerOptions> added = new ArrayList<>();

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> waypoints) {
        this.map = map;
        this.start = new LatLng(start.getLatitude(), start.getLongitude());
        this.end = new LatLng(end.getLatitude(), end.getLongitude());
        // The line joins start, waypoints and end directly and ignores path, unlike AMap's
        // overlay, which draws the path's own step polylines.
        line.add(this.start);
        if (waypoints != null) {
            for (LatLonPoint point : waypoints) {
                line.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        line.add(this.end);
    }

    /**
     * The stand-in draws no turn-node icons.
     */
    public void setNodeIconVisibility(boolean visible) {
    }

    public void addToMap() {
        map.addPolyline(line);
        added.clear();
        added.add(new MarkerOptions().position(start).icon(getStartBitmapDescriptor()));
        added.add(new MarkerOptions().position(end).icon(getEndBitmapDescriptor()));
        for (MarkerOptions marker : added) {
            map.addMarker(marker);
        }
    }

    public void removeFromMap() {
        map.removePolyline(line);
        map.getMarkers().removeAll(added);
    }

    public void zoomToSpan() {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng point : line) {
            bounds.include(point);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }

    /**
     * Not used when drawing here; AMap's overlay applies this colour to the route line.
     */
    protected int getDriveColor() {
        return 0xff537edc;
    }

    protected float getRouteWidth() {
        return 18f;
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(0);
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(0);
    }
}
