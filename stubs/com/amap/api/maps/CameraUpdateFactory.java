package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for AMap's camera changes, worked out on the camera data.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    /**
     * Centres the bounds, at the zoom where their larger side spans about a screen.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        // padding is ignored here, and the zoom comes only from the larger degree span, as
        // log2(360 / span) clamped to 3–19 (a 0.1° span gives about 11.8). AMap instead fits the
        // bounds to the map view's pixel size, inset by padding.
        return new CameraUpdate() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                        bounds.northeast.longitude - bounds.southwest.longitude);
                float zoom = span <= 0 ? 19 : (float) Math.min(19, Math.max(3, Math.log(360 / span) / Math.log(2)));
                LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                        (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
                return new CameraPosition(centre, zoom);
            }
        };
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, Math.min(19, Math.max(3, current.zoom + amount)));
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return new CameraPosition(target, current.zoom);
            }
        };
    }
}
