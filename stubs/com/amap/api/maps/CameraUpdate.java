package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for AMap's camera change: turns the current camera into the next one.
 */
public interface CameraUpdate {

    CameraPosition apply(CameraPosition current);
}
