package com.amap.api.services.route;

/**
 * Stand-in for AMap's walk route result; the stand-in plans drive routes only.
 */
public class WalkRouteResult {
}
