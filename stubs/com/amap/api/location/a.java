package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for AMap's location client (a device, not rebuilt), under the single-letter names the
 * project calls: a() starts, b() stops, d() destroys. It hands on the fixes of Android's
 * LocationManager (GPS only in Device_Sensors mode, GPS and network otherwise) as AMapLocation,
 * with the city and address the fix carries in its extras ("city", "address"), if any.
 */
public class a {

    private final LocationManager manager;
    private b listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            Bundle extras = fix.getExtras() == null ? new Bundle() : fix.getExtras();
            int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 6;
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(fix, type, extras.getString("city"), extras.getString("address")));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public a(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void a(b listener) {
        this.listener = listener;
    }

    public void a(AMapLocationClientOption option) {
        this.option = option;
    }

    public void a() {
        request(LocationManager.GPS_PROVIDER);
        if (option.mode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
            request(LocationManager.NETWORK_PROVIDER);
        }
    }

    private void request(String provider) {
        try {
            manager.requestLocationUpdates(provider, option.interval, 0, fixes, Looper.getMainLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public void b() {
        manager.removeUpdates(fixes);
    }

    public void d() {
        b();
        listener = null;
    }
}
