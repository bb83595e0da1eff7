package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.route.RouteSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's navigation engine (a device and an online service, not rebuilt): the route
 * is the straight line from the first start point to the last end point, driven at 36 km/h;
 * listeners hear of it on the main thread, starting with the engine's readiness when they are
 * added. Error 3 is a missing start, 6 a missing end; a point at 0,0 counts as missing.
 */
public class AMapNavi {

    private static AMapNavi instance;
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NaviLatLng from;
    private NaviLatLng to;
    private float distance;

    public static AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitNaviSuccess();
                }
            });
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ignored here; AMap sets the simulated driving speed with it.
     */
    public void setEmulatorNaviSpeed(int speed) {
    }

    /**
     * Ignored here; AMap re-plans the route after the car leaves it when this is enabled.
     */
    public void setReCalculateRouteForYaw(boolean enabled) {
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
    }

    public boolean calculateDriveRoute(List<NaviLatLng> starts, List<NaviLatLng> ends, List<NaviLatLng> wayPoints,
                                       int strategy) {
        // Waypoints, strategy and every point past the first of each list are ignored here, unlike
        // AMap, which plans through the waypoints with the chosen strategy.
        final int error = missing(starts) ? 3 : missing(ends) ? 6 : 0;
        if (error == 0) {
            from = starts.get(0);
            to = ends.get(0);
            distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                    new LatLng(to.getLatitude(), to.getLongitude()));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    if (error == 0) {
                        listener.onCalculateRouteSuccess();
                    } else {
                        listener.onCalculateRouteFailure(error);
                    }
                }
            }
        });
        return error == 0;
    }

    private static boolean missing(List<NaviLatLng> points) {
        return points == null || points.isEmpty()
                || points.get(0).getLatitude() == 0 && points.get(0).getLongitude() == 0;
    }

    /**
     * Starts at the route's beginning and tells the remaining distance and time.
     */
    public boolean startNavi(final int type) {
        if (from == null) {
            return false;
        }
        // These updates are sent once only; AMap keeps reporting location and guidance while
        // navigation runs.
        final NaviInfo info = new NaviInfo((int) distance, (int) Math.round(distance / RouteSearch.SPEED), "",
                (int) distance, 1);
        final String text = "开始导航，全程" + Math.round(distance) + "米";
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onStartNavi(type);
                    listener.onLocationChange(new AMapNaviLocation(from));
                    listener.onNaviInfoUpdate(info);
                    listener.onGetNavigationText(1, text);
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        from = null;
        instance = null;
    }
}
