/*
 * Shows a map while a driver drives to a passenger's pickup point or, once in trip mode, toward
 * the trip destination; the hosting activity's isRouteToPassenger and isNoEndPoint flags choose
 * the mode. onCreateView binds the views and map settings, and onActivityCreated fills in the
 * passenger text. The map-loaded callback then registers the location broadcast receiver and
 * places markers or starts an asynchronous drive-route search. Each location broadcast reads the
 * static GaoDeMapService.lastLocation and pushes it to the map's location layer through the
 * listener the map hands over in activate. The followLocation and followDriver flags decide how
 * the camera follows each fix: the buttons set them, dragging the map clears both, and onDestroy
 * unregisters the receiver.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.location.TransparentRouteOverlay;
import com.dalrerio.android.driver.activity.OrderReceivingActivity;
import com.dalrerio.android.driver.service.GaoDeMapService;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.ImageUtils;
import com.dalrerio.android.driver.utils.LogFileWriter;
import com.dalrerio.android.driver.utils.LatLonUtils;
import com.dalrerio.android.driver.utils.NetworkUtils;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.CircleImageView;

/**
 *
 * 往用户发车地址的路上
 *
 */
public class OrderRecevingFragment extends Fragment implements LocationSource{

    //声明AMap对象
    AMap map;
    /**
     * The map's lifecycle is forwarded by hand from onCreateView, onResume, onPause, onDestroy and
     * onSaveInstanceState.
     */
    MapView mapView;
    //用来定位到地图中心
    Button locationButton;
    Button navigateButton;
    /**
     * Supplied by the map in activate and cleared in deactivate; every push of a location checks
     * it for null first.
     */
    private OnLocationChangedListener locationListener;
    TextView startAddressText;
    TextView destinationText;
    ImageView callImage;
    CircleImageView userIcon;
    OrderReceivingActivity activity;
    /**
     * Read from the activity in onActivityCreated, so showPassengerInfo and the call button depend
     * on that step having run.
     */
    PassengerInfo passengerInfo;
    TransparentRouteOverlay routeOverlay;
    /**
     * Covers the pickup point and the driver's position at map load; fitBoundsRunnable re-applies
     * it later.
     */
    LatLngBounds passengerBounds;
    /**
     * Set only in pickup mode when the map loads; while it is null, the locate button and the
     * receiver skip bounds fitting.
     */
    LatLng startLatLng;
    /**
     * While true, each location fix re-fits the camera to the driver and pickup point or to the
     * route; dragging clears it, and the locate button in pickup mode or a found route sets it
     * again.
     */
    boolean followLocation = true;
    boolean followDriver = false;  //控制视野移动，随司机移动
    GaoDeLocationBroadcast locationReceiver;
    /**
     * Pixel padding passed to every newLatLngBounds call.
     */
    int boundsPadding = 200;
    /**
     * -1 lets the route overlay keep its own end icon; pickup mode sets it to the passenger tag.
     */
    int endIconRes = -1;   //终点图标

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails if the fragment is attached to any other activity type.
        this.activity = (OrderReceivingActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs the views from initViews and passengerInfo from the activity. Pickup mode shows the
     * address and avatar; trip mode shows the destination.
     */
    public void showPassengerInfo() {
        if (activity.isRouteToPassenger()) {
            startAddressText.setText(passengerInfo.getStartAddress());
            String frontTxt = "去";
            String endTxt = "接乘客";
            String str = frontTxt + passengerInfo.getStartAddress() + endTxt;
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#f9752b"));
            // The span covers only the address. For an address "A站", str is "去A站接乘客" with length
            // 6, so the colour runs from index 1 to 6 - 3 = 3.
            spannableString.setSpan(span, frontTxt.length(), str.length() - endTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            destinationText.setText(spannableString);
            try{
                // The URL is the icon base, a slash and the passenger id; a failure is only
                // printed, and the view keeps its layout image.
                ImageUtils.loadAvatar(ServerUrls.getPassengerIconUrl() + "/" + passengerInfo.getPassengerId(), userIcon);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }else{
            // Trip mode swaps the avatar for a destination icon and hides the pickup text and call
            // button.
            userIcon.setImageResource(R.drawable.big_terminal_location);
            destinationText.setText(passengerInfo.getEndAddress());
            startAddressText.setVisibility(View.GONE);
            callImage.setVisibility(View.GONE);
            // Without an end point there is nothing to navigate to, so the navigation button is
            // hidden as well.
            if (activity.isNoEndPoint()) {
                navigateButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before showPassengerInfo, which reads this field.
        this.passengerInfo = activity.getPassengerInfo();
        showPassengerInfo();
        // Markers, camera moves and receiver registration wait until the map has loaded.
        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Reset on each load and set to true below only in the no-end-point branch.
                arrivedFlag = false;
                locationReceiver = new GaoDeLocationBroadcast();
                // The receiver is registered only here, which is why onDestroy checks it for null.
                IntentFilter filter = new IntentFilter("com.dalrerio.android.driver.gaode_location");
                activity.registerReceiver(locationReceiver, filter);
                LatLonPoint currentPoint;
                if (GaoDeMapService.lastLocation != null) {
                    currentPoint = new LatLonPoint(GaoDeMapService.lastLocation.getLatitude(),GaoDeMapService.lastLocation.getLongitude());
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPoint.getLatitude(), currentPoint.getLongitude()), 16));
                }else{
                    LogFileWriter.getInstance().recordEvent(activity, "Location_Fail", "定位失败", "接乘客页面地图初始化完成，定位失败");
                    currentPoint = new LatLonPoint(passengerInfo.getStartLatitude(), passengerInfo.getStartLongitude());
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPoint.getLatitude(), currentPoint.getLongitude()), 16));
                }
                if (activity.isRouteToPassenger()) {
                    LatLonPoint startPoint = new LatLonPoint(passengerInfo.getStartLatitude(), passengerInfo.getStartLongitude());
                    // The pickup point goes in as the end point, so only the passenger marker is
                    // drawn.
                    addMarkers(null, startPoint);
                    startLatLng = LatLonUtils.toLatLng(startPoint);
                    passengerBounds = new LatLngBounds.Builder().include(startLatLng).include(LatLonUtils.toLatLng(currentPoint)).build();
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(passengerBounds, boundsPadding));
                    // A second pass 1.5 s later on the activity's handler re-fits the bounds if
                    // the camera is then zoomed out below 10.
                    activity.handler.postDelayed(fitBoundsRunnable, 1500);
                    if (GaoDeMapService.lastLocation != null && locationListener != null) {
                        locationListener.onLocationChanged(GaoDeMapService.lastLocation);
                    }
                }else if (activity.isNoEndPoint()) {
                    // No end point: the map is cleared and only the driver's own location is
                    // shown, zoomed to 18.
                    showCurrentLocationOnly();
                    map.animateCamera(CameraUpdateFactory.zoomTo(18));
                    arrivedFlag = true;
                }else{
                    LatLonPoint startPoint = new LatLonPoint(passengerInfo.getStartLatitude(), passengerInfo.getStartLongitude());
                    LatLonPoint endPoint = new LatLonPoint(passengerInfo.getEndLatitude(), passengerInfo.getEndLongitude());
                    // In trip mode the route runs from the pickup point to the destination, not
                    // from the driver's current position.
                    searchDriveRoute(startPoint, endPoint);
                }
            }
        });
        map.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
            // Only a drag (ACTION_MOVE) stops both follow modes, so later fixes no longer pull the
            // camera back; taps leave them on.
            switch(motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    followLocation = false;
                    followDriver = false;
                    LogUtil.YJJOut("缩放级别" + map.getCameraPosition().zoom);
                    break;
            }
            }
        });
    }

    Runnable fitBoundsRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, zoom 8 triggers a re-fit and zoom 15 is left alone; the zoom null check
            // guards an early camera state.
            if (passengerBounds != null && map.getCameraPosition() != null && map.getCameraPosition().zoom < 10.0f) {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(passengerBounds, boundsPadding));
            }
        }
    };
    /**
     * 起点-终点
     * @param startPoint
     * @param endPoint
     */
    public void addMarkers(LatLonPoint startPoint, LatLonPoint endPoint) {
        // clear() also drops the location layer's drawing, so the last fix is re-sent right after.
        map.clear();
        refreshMyLocation();
        if (startPoint != null) {
            map.addMarker(new MarkerOptions().position(LatLonUtils.toLatLng(startPoint)).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.amap_start)));
        }
        // endPoint must be non-null here, since it is converted in both branches.
        if (activity.isRouteToPassenger()) {
            endIconRes = R.drawable.user_tag;
            map.addMarker(new MarkerOptions().position(LatLonUtils.toLatLng(endPoint)).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.user_tag)));
        }else{
            endIconRes = -1;
            map.addMarker(new MarkerOptions().position(LatLonUtils.toLatLng(endPoint)).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.amap_end)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_receving,container,false);
        mapView = (MapView) view.findViewById(R.id.mapview);
        //此方法必须重写
        mapView.onCreate(savedInstanceState);
        // initViews must run first, because setupClickListeners attaches to the buttons it looks
        // up.
        initViews(view);
        setupClickListeners();
        return view;
    }

    /**
     * 获取组件
     * @param view
     */
    protected void initViews(View view) {
        map = mapView.getMap();
        startAddressText = (TextView)view.findViewById(R.id.shifadi);
        destinationText = (TextView)view.findViewById(R.id.mudidi);
        callImage = (ImageView)view.findViewById(R.id.call_user);
        userIcon = (CircleImageView) view.findViewById(R.id.user_icon);
        locationButton = (Button)view.findViewById(R.id.location_btn);
        navigateButton = (Button)view.findViewById(R.id.daohang);
        //地图视觉设置
        map.setLocationSource(this);  //设置监听事件
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);
        map.setMyLocationType(1);
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);  //隐藏放大缩小按钮
        uiSettings.setZoomPosition(1); //设置缩放按钮位置
        uiSettings.setCompassEnabled(true);   //设置指南针
    }

    private void setupClickListeners() {
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is only started when a network is available; otherwise a toast asks
                // the user to check it.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil.show("请检查网络！");
                } else {
                    activity.showNavigationRoute();
                }
            }
        });
        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once and needs the CALL_PHONE permission at runtime.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + passengerInfo.getPhone()));
                startActivity(callIntent);
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In pickup mode the camera fits the driver and pickup point; otherwise it zooms
                // to 18 on the driver and keeps following.
                if (activity.isRouteToPassenger()) {
                    followLocation = true;
                    if (GaoDeMapService.lastLocation != null && startLatLng != null) {
                        LatLonPoint currentLoc = new LatLonPoint(GaoDeMapService.lastLocation.getLatitude(), GaoDeMapService.lastLocation.getLongitude());
                        LatLngBounds bounds = new LatLngBounds.Builder().include(startLatLng).include(LatLonUtils.toLatLng(currentLoc)).build();
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundsPadding));
                    }else{
                        ToastUtil.show("请稍后，正在获取您的位置信息！");
                    }
                }else{
                    followDriver = true;
                    if (GaoDeMapService.lastLocation != null ) {
                        LatLonPoint latLonPoint = new LatLonPoint(GaoDeMapService.lastLocation.getLatitude(), GaoDeMapService.lastLocation.getLongitude());
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLonUtils.toLatLng(latLonPoint), 18.0F));
                    }else{
                        ToastUtil.show("请稍后，正在获取您的位置信息！");
                    }
                }
            }
        });
    }

    //激活监听
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The last known fix is pushed at once so the location dot appears before the next
        // broadcast.
        this.locationListener = onLocationChangedListener;
        if (GaoDeMapService.lastLocation != null) {
            LogUtil.YJJOut("定位激活");
            locationListener.onLocationChanged(GaoDeMapService.lastLocation);
        }
    }

    //停止监听
    @Override
    public void deactivate() {
        // After this, the receiver and refreshMyLocation stop pushing fixes until the map
        // activates again.
        locationListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        //必须重写
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //必须重写
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // 接收器只在地图加载完成后才注册
        if (locationReceiver != null) {
            activity.unregisterReceiver(locationReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //必须重写
        mapView.onSaveInstanceState(outState);
    }

    boolean arrivedFlag;
    /**
     * 没有终点直接在地图上显示位置
     */
    public void showCurrentLocationOnly() {
        // Dropping the overlay stops the receiver from calling zoomToSpan on a route that is no
        // longer shown.
        routeOverlay = null;
        map.clear();
        refreshMyLocation();
        map.setMyLocationType(2);
    }

    /**
     * 起点-终点显示在地图上
     * @param startPoint
     * @param endPoint
     */
    public void searchDriveRoute(final LatLonPoint startPoint, final LatLonPoint endPoint) {
        // Markers show at once while the search runs; the result handler clears them and the
        // overlay draws the route.
        addMarkers(startPoint, endPoint);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch routeSearch = new RouteSearch(activity);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                map.clear();
                refreshMyLocation();
                // Any code other than 1000 is logged as a route-planning failure and leaves the
                // map cleared.
                if (i == 1000) {
                    if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                        // Only the first path is used. An empty, non-null list logs nothing, and
                        // the map stays cleared.
                        if (driveRouteResult.getPaths().size() > 0) {
                            final DrivePath drivePath = driveRouteResult.getPaths().get(0);
                            routeOverlay = new TransparentRouteOverlay(
                                    activity, map, drivePath,
                                    driveRouteResult.getStartPos(), driveRouteResult.getTargetPos()) {
                                @Override
                                protected BitmapDescriptor getEndBitmapDescriptor() {
                                    // On the shown call path, addMarkers has just set -1, so the
                                    // overlay's default end icon is used.
                                    return endIconRes != -1 ? BitmapDescriptorFactory.fromResource(endIconRes) : super.getEndBitmapDescriptor();
                                }
                            };
                            // A found route turns route following back on and stops driver
                            // following.
                            followLocation = true;
                            followDriver = false;
                        } else if (driveRouteResult.getPaths() == null) {
                            LogUtil.YJJOut("路径规划失败" + " result.getPaths() == null");
                        }
                    } else {
                        LogUtil.YJJOut("路径规划失败" + " result == null");
                    }
                } else {
                    LogUtil.YJJOut("路径规划失败" + i);
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

        });
        // Drive mode 0, with no waypoints, avoid areas or avoid road.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        // The result arrives later through onDriveRouteSearched above.
        routeSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * 把最近一次定位结果交给地图的定位图层
     */
    private void refreshMyLocation() {
        // Both checks are needed: there may be no fix yet, or the map may not have activated the
        // layer.
        if (GaoDeMapService.lastLocation != null && locationListener != null) {
            locationListener.onLocationChanged(GaoDeMapService.lastLocation);
        }
    }

    //系统定位接受的广播
    public class GaoDeLocationBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fixes are handled only while the map has an active listener; lastLocation is read as
            // set by the service before the broadcast.
            if (locationListener != null) {
                locationListener.onLocationChanged(GaoDeMapService.lastLocation);
                LatLonPoint currentPoint = new LatLonPoint(GaoDeMapService.lastLocation.getLatitude(), GaoDeMapService.lastLocation.getLongitude());
                // A far zoom-out with following on jumps to zoom 16, for example from 9 to 16,
                // before the fits below.
                if(map != null && map.getCameraPosition() != null && map.getCameraPosition().zoom < 12f && followLocation) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPoint.getLatitude(), currentPoint.getLongitude()), 16));
                }
                // In pickup mode this bounds fit replaces the zoom set just above, keeping the
                // driver and pickup point in view.
                if (activity.isRouteToPassenger() && startLatLng != null && followLocation) {
                    LatLngBounds bounds = new LatLngBounds.Builder().include(startLatLng).include(LatLonUtils.toLatLng(currentPoint)).build();
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundsPadding));
                }
                // In trip mode the camera is fitted to the whole route on every fix while
                // following is on.
                if(routeOverlay != null && followLocation) {
                    routeOverlay.zoomToSpan();
                }
                if (followDriver) {
                    // Driver following pans to the fix and keeps the current zoom.
                    map.moveCamera(CameraUpdateFactory.changeLatLng(LatLonUtils.toLatLng(currentPoint)));
                }
            }
        }
    }
}
