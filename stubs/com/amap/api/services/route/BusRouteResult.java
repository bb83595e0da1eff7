package com.amap.api.services.route;

/**
 * Stand-in for AMap's bus route result; the stand-in plans drive routes only.
 */
public class BusRouteResult {
}
