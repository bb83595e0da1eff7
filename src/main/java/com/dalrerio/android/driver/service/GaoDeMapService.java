/*
 * Tracks the device position with an AMap LocationHelper and broadcasts each accepted fix to the
 * app. When not navigating, every fix is stored in lastLocation and broadcast at once. While
 * navigating, only type-1 fixes fill a three-slot window. Each later fix that differs from the
 * newest one shifts the window and triggers an autograsp road-snapping request, and the returned
 * crosspoint replaces the fix coordinates before broadcast. A registered receiver rebuilds the
 * helper on request. It works only after onStartCommand has created it.
 */
package com.dalrerio.android.driver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.location.LocationHelper;
import com.dalrerio.android.driver.utils.LogFileWriter;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonObjectRequest;
import rallevia.volley_library.request.RequestManager;

public class GaoDeMapService extends Service implements AMapLocationListener {

    LocationHelper locationHelper;
    MyBroadcast receiver;
    /**
     * Public static state shared with the rest of the process; navigating switches
     * onLocationChanged between direct broadcast and road snapping.
     */
    public static boolean navigating = false;
    public static boolean isBackground;
    /**
     * Latest fix to broadcast; null before the first fix and again after onDestroy.
     */
    public static AMapLocation lastLocation = null;
    String apiKey = "YOUR_AMAP_WEB_API_KEY";
    /**
     * Window of the last three accepted fixes during navigation, oldest at index 0 and newest at
     * index 2.
     */
    AMapLocation[] recentLocations = new AMapLocation[3];
    String outputFormat = "output=json";
    String carId;
    /**
     * Next slot to fill; rises 0, 1, 2 and stays at 2 once the window is full.
     */
    int locationIndex = 0;


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.YJJOut("定位服务关闭");
        unregisterReceiver(receiver);
        lastLocation = null;
        // locationHelper is created only by onStartCommand, so it is null if the service was never
        // started.
        if(locationHelper != null){
            locationHelper.stop();
            locationHelper.destroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new MyBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalrerio.android.driver.change_gaode_location");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.YJJOut("定位服务开启");
        // carid is the driver id followed by the last four characters of apiKey; apiKey needs at
        // least four characters or substring throws.
        carId = UserEntity.getInstance().getDriverId() + apiKey.substring(apiKey.length() -4, apiKey.length());
        locationHelper = new LocationHelper(getApplication(), this);
        locationHelper.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        LogUtil.YJJOut("定位类型:" + amapLocation.getLocationType());
        // While the window has no first entry, every fix becomes lastLocation, even a non-type-1
        // fix during navigation.
        if(locationIndex == 0)lastLocation = amapLocation;
        if(!navigating){
            lastLocation = amapLocation;
            sendLocationBroadcast();
        }else{
            // During navigation only fixes of location type 1 are used; others are dropped with no
            // broadcast.
            if(amapLocation.getLocationType() != 1){
                LogUtil.YJJOut("导航途中，定位类型不是gps!");
                return;
            }
            // The fix time is replaced with seconds since the epoch, the unit sent in the time
            // parameter.
            amapLocation.setTime(getAdjustedTimeSeconds());
            // Trace: fixes A, B and C fill slots 0, 1 and 2 with no broadcast; from the fourth fix
            // on this branch is skipped because slot 2 is filled.
            if(recentLocations[locationIndex] == null){
                recentLocations[locationIndex] = amapLocation;
                if(locationIndex < 2){
                    locationIndex++;
                }
            }else {
                // A fix with the same latitude and longitude as the newest slot is not queued; the
                // previous lastLocation is broadcast again and the window is left unchanged.
                if(recentLocations[2].getLatitude() == amapLocation.getLatitude() && amapLocation.getLongitude() == recentLocations[2].getLongitude()){
                    LogUtil.YJJOut("经纬度一样，不构造抓路");
                    sendLocationBroadcast();
                    return;
                }

                // With A, B and C held and D arriving, the window becomes B, C, D before the URL
                // is built from it.
                recentLocations[0] = recentLocations[1];
                recentLocations[1] = recentLocations[2];
                recentLocations[2] = amapLocation;
                JsonObjectRequest grabRoadRequest = new JsonObjectRequest(Request.Method.GET, buildGrabRoadUrl(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.YJJOut(response.toString());
                        LogFileWriter.getInstance().writeLog("抓路服务返回:" + response.toString());
                        try {
                            String status = response.getString("status");
                            if(status.equals("1")){
                                JSONArray roads = response.getJSONArray("roads");
                                // Only a reply with exactly three roads is used, and its third
                                // entry belongs to the newest fix.
                                if(roads.length() == 3){
                                    JSONObject obj = roads.getJSONObject(2);
                                    String loc = obj.getString("crosspoint");
                                    // crosspoint reads "lon,lat": "116.5,39.9" gives lon 116.5 and
                                    // lat 39.9, applied only when both are positive.
                                    String[] locArray = loc.split(",");
                                    if(locArray.length == 2) {
                                        double lon = Double.parseDouble(locArray[0]);
                                        double lat = Double.parseDouble(locArray[1]);
                                        if(lon > 0 && lat > 0){
                                            // Overwrites the coordinates of the fix this request
                                            // was for, so later requests send the snapped point.
                                            amapLocation.setLongitude(lon);
                                            amapLocation.setLatitude(lat);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The fix is broadcast, snapped where a point came back.
                        lastLocation = amapLocation;
                        sendLocationBroadcast();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On a network error the fix is broadcast with its own coordinates.
                        lastLocation = amapLocation;
                        sendLocationBroadcast();
                    }
                });
                RequestManager.getInstance().addRequest(grabRoadRequest);
            }
        }
    }

    /**
     * lastLocation must be non-null here. Fixes with a latitude or longitude not above zero, such
     * as an unset 0,0, are never broadcast. Receivers get Latitude, Longitude and Address extras.
     */
    private void sendLocationBroadcast(){
        LogUtil.YJJOut("GaoDeMapService:" + lastLocation.getLatitude() + ":::" + lastLocation.getLongitude());
        if(lastLocation.getLatitude() > 0 && lastLocation.getLongitude() > 0){
            Intent locationBroadcast = new Intent("com.dalrerio.android.driver.gaode_location");
            locationBroadcast.putExtra("Latitude", lastLocation.getLatitude());
            locationBroadcast.putExtra("Longitude", lastLocation.getLongitude());
            locationBroadcast.putExtra("Address", lastLocation.getAddress());
            sendBroadcast(locationBroadcast);
        }
    }

    /**
     * Builds the GET URL from the three slots, oldest to newest. Locations are lon,lat pairs
     * joined by ';', and time, direction and speed are comma-joined triples. All three slots must
     * be filled, which holds because it is called only after the shift.
     */
    private String buildGrabRoadUrl(){
        String paramCarId = "carid=" + carId;
        String paramLocations = "locations=" + formatLocation(recentLocations[0]) + ";" +
                formatLocation(recentLocations[1]) + ";" + formatLocation(recentLocations[2]);
        String paramTime = "time=" + recentLocations[0].getTime() + "," +
                recentLocations[1].getTime() + "," + recentLocations[2].getTime();
        String paramDirection = "direction=" + recentLocations[0].getBearing() + "," +
                recentLocations[1].getBearing() + "," + recentLocations[2].getBearing();
        String paramSpeed = "speed=" + recentLocations[0].getSpeed() + "," +
                recentLocations[1].getSpeed() + "," + recentLocations[2].getSpeed();
        String paramFormat = outputFormat;
        String paramKey = "key=" + apiKey;
        StringBuilder sb = new StringBuilder();
        sb.append("http://restapi.amap.com/v3/autograsp?");
        sb.append(paramCarId);
        sb.append("&");
        sb.append(paramLocations);
        sb.append("&");
        sb.append(paramTime);
        sb.append("&");
        sb.append(paramDirection);
        sb.append("&");
        sb.append(paramSpeed);
        sb.append("&");
        sb.append(paramFormat);
        sb.append("&");
        sb.append(paramKey);
        LogUtil.YJJOut("抓路服务URL:" + sb.toString());
        LogFileWriter.getInstance().writeLog("抓路服务URL:" + sb.toString());
        return sb.toString();
    }

    // Current UTC time in seconds
    private long getAdjustedTimeSeconds(){
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis()/1000;
    }

    private String formatLocation(AMapLocation location){
        // Longitude comes first, the same order the crosspoint reply is parsed in.
        return location.getLongitude() + "," + location.getLatitude();
    }

    public class MyBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Stops and destroys the current helper and starts a new one; this needs
            // locationHelper to exist already, so only after onStartCommand.
            if (action.equals("com.dalrerio.android.driver.change_gaode_location")) {
                locationHelper.stop();
                locationHelper.destroy();
                locationHelper = new LocationHelper(getApplication(), GaoDeMapService.this);
                locationHelper.start();
            }

        }


    }

}
