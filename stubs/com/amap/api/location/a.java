package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for AMap's location client (a device, not rebuilt), under the single-letter names the
 * project calls: a() starts, b() stops, d() destroys. It hands on the fixes of Android's
 * LocationManager (GPS only in Device_Sensors mode, GPS and network otherwise) as AMapLocation,
 * with city and address from Android's Geocoder where it has them.
 */
public class a {

    private final Context context;
    private final LocationManager manager;
    private b listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            String city = null;
            String address = null;
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                    address = found.get(0).getAddressLine(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 6;
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(fix, type, city, address));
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
        this.context = context;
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
