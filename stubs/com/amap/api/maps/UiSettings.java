package com.amap.api.maps;

/**
 * Stand-in for AMap's map controls settings; there are no drawn controls to configure.
 */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomPosition(int position) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
