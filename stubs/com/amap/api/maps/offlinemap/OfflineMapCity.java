package com.amap.api.maps.offlinemap;

/**
 * Stand-in for AMap's offline map city: its name and package size in bytes.
 */
public class OfflineMapCity {

    private final String city;
    private final long size;

    OfflineMapCity(String city, long size) {
        this.city = city;
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    public long getSize() {
        return size;
    }
}
