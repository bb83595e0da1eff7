package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map controller (a renderer, not rebuilt): it keeps the camera, markers,
 * route lines and location layer as data, so the app's map logic runs without drawing tiles.
 */
public class AMap {

    private CameraPosition camera = new CameraPosition(new LatLng(39.9, 116.4), 10);
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<List<LatLng>> lines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;
    private int myLocationType = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * The map counts as loaded once the main thread has run what is queued before it.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
    }

    public void clear() {
        markers.clear();
        lines.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public void addPolyline(List<LatLng> points) {
        lines.add(points);
    }

    public void removePolyline(List<LatLng> points) {
        lines.remove(points);
    }

    public List<List<LatLng>> getPolylines() {
        return lines;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The location layer is switched on by activating the source.
     */
    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(android.location.Location location) {
                        if (myLocationType != 1 && location != null) {
                            camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom);
                        }
                    }
                });
            } else {
                locationSource.deactivate();
            }
        }
    }

    /**
     * 1 shows the position only; 2 also keeps the camera on it.
     */
    public void setMyLocationType(int type) {
        myLocationType = type;
    }
}
