package com.amap.api.maps;

/**
 * Stand-in for AMap's map error.
 */
public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
