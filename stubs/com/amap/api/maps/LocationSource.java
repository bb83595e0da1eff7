package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for AMap's location source: how the app feeds its fixes to the map's location layer.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
