/*
 * Shows turn-by-turn driving navigation inside an OrderReceivingActivity, on a map view whose
 * lifecycle calls the fragment forwards. startRoute fills the start and waypoint lists and asks
 * the engine to plan a route. The engine's callbacks then start guidance on success, or show a
 * note and either retry or open a dialog on failure. They also refresh the distance, time, road
 * and turn-icon views on each info update, and replan from the last known coordinate on yaw or
 * traffic jam. rerouteTask runs on the activity's handler and replans only while the failure note
 * is visible. Leaving by button, failure dialog or arrival switches the activity to page 0.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.jalretor.dialog.MaterialDialog;
import com.dalrerio.android.driver.APP;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.activity.OrderReceivingActivity;
import com.dalrerio.android.driver.service.GaoDeMapService;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.DateUtils;
import com.dalrerio.android.driver.utils.LogFileWriter;

import java.text.DecimalFormat;

/**
 * 导航界面
 */
public class NavigationFragment extends NavigationBaseFragment {

    //当前路段剩余距离（米）
    TextView distanceText;
    //当前道路名
    TextView roadText;
    //剩余总距离
    TextView remainDistanceText;
    //剩余时间
    TextView timeText;
    //转向图标
    ImageView turnIcon;
    //电话乘客按钮
    ImageView callButton;
    //结束导航并返回
    ImageView messageButton;
    //路线规划失败提示
    TextView noteText;
    /**
     * Set in onAttach, which runs before onActivityCreated; it supplies the passenger info, the
     * handler used for delayed retries, and page switching.
     */
    OrderReceivingActivity orderActivity;
    //乘客信息，用于电话联系乘客
    PassengerInfo passengerInfo;
    /**
     * Taken from naviView right after naviView.onCreate; startRoute clears it and onResume reads
     * its camera.
     */
    AMap aMap;
    //当前导航位置
    NaviLatLng currentLatLng;
    /**
     * 导航地图缩放等级，onResume时恢复
     */
    float zoomLevel = 18;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every lifecycle step of naviView must be forwarded by hand: onCreate here, then
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        naviView = (AMapNaviView) view.findViewById(R.id.navi_view);
        naviView.onCreate(savedInstanceState);
        aMap = naviView.getMap();
        initViews(view);
        configureNaviView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // orderActivity is already set here because onAttach precedes this callback.
        passengerInfo = orderActivity.getPassengerInfo();
        initListeners();
    }

    @Override
    public void onCalculateRouteSuccess() {
        // Guidance starts only after a plan succeeds, which is why startRoute does nothing beyond
        // planning.
        naviEngine.startNavi(1);
        if (aMap.getCameraPosition() != null) {
            // Keeps the zoom the camera had when guidance began so onResume can bring the map back
            // to it.
            zoomLevel = aMap.getCameraPosition().zoom;
            LogUtil.YJJOut("导航地图缩放等级" + zoomLevel);
        }
        // Hiding the note is what makes any pending rerouteTask return without replanning.
        noteText.setVisibility(View.GONE);
    }

    /**
     * 路线规划失败：网络错误时3秒后重新规划，其他错误弹窗提示
     *
     * @param errorInfo 错误码
     */
    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        super.onCalculateRouteFailure(errorInfo);
        // The visible note is also the flag that rerouteTask checks before it replans.
        noteText.setVisibility(View.VISIBLE);
        String message = "无法为您导航！";
        // Only four codes get their own text; any other code keeps the generic message.
        switch (errorInfo) {
            case 3:
                message = "起点错误,无法为您导航！";
                break;
            case 6:
                message = "终点错误,无法为您导航！";
                break;
            case 10:
                message = "起点没有找到道路,无法为您导航！";
                break;
            case 11:
                message = "终点没有找到道路,无法为您导航！";
                break;
        }
        // Code 2 takes the silent retry branch; every other code is logged to the event file and
        // ends in a dialog.
        switch (errorInfo) {
            case 2:
                LogUtil.YJJOut("网络连接失败，重新规划");
                // If the retry fails again with code 2, this branch posts another retry, so
                // retries repeat every 3 seconds until a plan succeeds or a different code
                // arrives.
                if (orderActivity != null)
                    orderActivity.handler.postDelayed(rerouteTask, 3000);
                break;
            default:
                LogFileWriter.getInstance().recordEvent(orderActivity, "Navigation_Failed"
                        , "路径规划失败", message + ":" + errorInfo + ":" + DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                final MaterialDialog dialog = new MaterialDialog(orderActivity, "提示", message);
                dialog.setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the dialog leaves navigation the same way as the message
                        // button.
                        stopNavigation();
                        orderActivity.showPage(0);
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        orderActivity = (OrderReceivingActivity) activity;
    }

    //导航信息更新
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        LogUtil.YJJOut("剩余距离" + naviInfo.getPathRetainDistance());

        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // Meters become kilometers with one decimal; for example, 12340 m gives 12.34 and is shown
        // as "12.3公里".
        float remainDistance = naviInfo.getPathRetainDistance() / 1000.0f;
        remainDistanceText.setText(decimalFormat.format(remainDistance) + "公里");

        // The remaining time is divided by 60 and shown with one decimal; for example, 750 gives
        // 12.5 and is shown as "12.5分钟".
        float remainTime = naviInfo.getPathRetainTime() / 60.0f;
        timeText.setText(decimalFormat.format(remainTime) + "分钟");

        // Concatenating with "" shows "null" as text instead of failing if the road name is null.
        roadText.setText("" + naviInfo.getCurrentRoadName());

        distanceText.setText(naviInfo.getCurStepRetainDistance() + "米");
        turnIcon.setImageResource(getNaviIconRes(naviInfo.getIconType()));
    }

    //地图定位信息更新
    @Override
    public void onLocationChange(AMapNaviLocation location) {
        super.onLocationChange(location);
        // This is the latest coordinate that the two recalculation callbacks use as the new start
        // point.
        currentLatLng = location.getCoord();
    }

    //偏航重算路线
    @Override
    public void onReCalculateRouteForYaw() {
        super.onReCalculateRouteForYaw();
        // Until the first location update arrives, no replan is possible and the event is only
        // logged.
        if (currentLatLng == null)
            LogUtil.YJJOut("naviLatLng == null");
        else {
            // Only the start is replaced; wayPoints still holds the target set in startRoute.
            naviPoints.clear();
            naviPoints.add(currentLatLng);
            naviEngine.calculateDriveRoute(naviPoints, wayPoints, null, 2);
        }
    }

    //拥堵重算路线
    @Override
    public void onReCalculateRouteForTrafficJam() {
        super.onReCalculateRouteForTrafficJam();
        if (currentLatLng == null)
            LogUtil.YJJOut("naviLatLng == null");
        else {
            // Same replan as for yaw: the current coordinate becomes the sole start point and the
            // destination is kept.
            naviPoints.clear();
            naviPoints.add(currentLatLng);
            naviEngine.calculateDriveRoute(naviPoints, wayPoints, null, 2);
        }
    }

    private void initViews(View view) {
        distanceText = (TextView) view.findViewById(R.id.juli);
        roadText = (TextView) view.findViewById(R.id.road);
        remainDistanceText = (TextView) view.findViewById(R.id.shengyujuli);
        timeText = (TextView) view.findViewById(R.id.time);
        turnIcon = (ImageView) view.findViewById(R.id.daohang_icon);
        callButton = (ImageView) view.findViewById(R.id.call_user);
        messageButton = (ImageView) view.findViewById(R.id.message_user);
        noteText = (TextView) view.findViewById(R.id.note);
    }

    private void initListeners() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away and needs the call-phone permission; the number
                // is read from passengerInfo at click time.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + passengerInfo.getPhone()));
                startActivity(intent);
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button leaves navigation and returns the activity to page 0, exactly like
                // confirming the failure dialog.
                stopNavigation();
                orderActivity.showPage(0);
            }
        });
    }

    //开始导航，路线规划成功后导航会自动启动，这里只做路线规划
    public void startRoute(NaviLatLng myPoint, NaviLatLng targetPoint) {
        // Turns voice output back on, since stopNavigation and onArriveDestination switch it off.
        broadcastEnabled = true;
        // Clearing the map and both point lists first ensures that each call plans only from
        // myPoint to targetPoint.
        aMap.clear();
        naviPoints.clear();
        wayPoints.clear();
        naviPoints.add(myPoint);
        wayPoints.add(targetPoint);
        naviEngine.calculateDriveRoute(naviPoints, wayPoints, null, 0);
        //5秒后检查，若规划失败则重新规划
        if (orderActivity != null)
            orderActivity.handler.postDelayed(rerouteTask, 5000);
    }

    //停止导航
    public void stopNavigation() {
        broadcastEnabled = false;
        APP.voiceBroadcaster.stop();
        if (naviEngine != null) {
            naviEngine.stopNavi();
        }
    }

    //规划失败提示可见时重新规划路线
    Runnable rerouteTask = new Runnable() {
        @Override
        public void run() {
            // If planning has succeeded since this was posted, onCalculateRouteSuccess hid the
            // note and this does nothing; every startRoute posts one such check.
            if (orderActivity != null && noteText.getVisibility() == View.VISIBLE) {
                if (naviEngine != null)
                    naviEngine.stopNavi();
                // Replans with whatever naviPoints and wayPoints hold now, which may be the
                // current-location start set by a recalculation.
                naviEngine.calculateDriveRoute(naviPoints, wayPoints, null, 2);
            }
        }
    };

    private int getNaviIconRes(int iconType) {
        // This is the start value; only types 16 and 26 leave it unchanged, because their case has
        // no assignment.
        int iconRes = R.drawable.navi_icon_destination;
        switch (iconType) {
            case 1:
                iconRes = R.drawable.navi_icon_straight;
                break;
            case 2:
                iconRes = R.drawable.navi_icon_left;
                break;
            case 3:
                iconRes = R.drawable.navi_icon_right;
                break;
            case 4:
                iconRes = R.drawable.navi_icon_leftfront;
                break;
            case 5:
                iconRes = R.drawable.navi_icon_rightfront;
                break;
            case 6:
                iconRes = R.drawable.navi_icon_leftback;
                break;
            case 7:
                iconRes = R.drawable.navi_icon_rightback;
                break;
            case 8:
                iconRes = R.drawable.navi_icon_leftandaround;
                break;
            case 10:
                iconRes = R.drawable.navi_icon_straight;
                break;
            case 11:
                iconRes = R.drawable.navi_icon_enterroundabout;
                break;
            case 12:
                iconRes = R.drawable.navi_icon_leftroundabout;
                break;
            case 13:
                iconRes = R.drawable.navi_icon_service_area;
                break;
            case 14:
                iconRes = R.drawable.navi_icon_dtollgate;
                break;
            case 15:
                iconRes = R.drawable.navi_icon_waypoint;
                break;
            case 17:
                iconRes = R.drawable.navi_icon_straight;
                break;
            case 16:
            case 26:
                break;
            case 23:
                iconRes = R.drawable.navi_icon_straight;
                break;
            case 24:
                iconRes = R.drawable.navi_icon_straight;
                break;
            case 27:
                iconRes = R.drawable.navi_icon_straight;
                break;
            case 28:
                iconRes = R.drawable.navi_icon_straight;
                break;
            case 31:
                iconRes = R.drawable.navi_icon_straight;
                break;
            // Types not listed here fall back to the straight-ahead icon instead of the
            // destination one.
            default:
                iconRes = R.drawable.navi_icon_straight;
                break;

        }
        return iconRes;
    }

    @Override
    public void onResume() {
        super.onResume();
        naviView.onResume();
        // The zoom is restored only when the map is zoomed out past the saved level; for example,
        // a saved 18 with a current 15 animates to 18 at the last service location, while a
        // current 19 is left alone.
        if (zoomLevel > 0 && GaoDeMapService.lastLocation != null &&
                aMap.getCameraPosition() != null && aMap.getCameraPosition().zoom < zoomLevel) {
            LatLonPoint currentPoint = new LatLonPoint(GaoDeMapService.lastLocation.getLatitude(),
                    GaoDeMapService.lastLocation.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPoint.getLatitude(),
                    currentPoint.getLongitude()), zoomLevel));
        }
    }

    @Override
    public void onArriveDestination() {
        super.onArriveDestination();
        // Voice output stops on arrival, but stopNavi is not called here, unlike in
        // stopNavigation.
        broadcastEnabled = false;
        orderActivity.showPage(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        naviView.onPause();
        // Voice output is paused with the view.
        APP.voiceBroadcaster.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        naviView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the stored route and any pending retry before the view and the engine are
        // destroyed.
        APP.voiceBroadcaster.stop();
        // Drops a pending delayed retry so it cannot run against the destroyed engine.
        orderActivity.handler.removeCallbacks(rerouteTask);
        naviView.onDestroy();
        // The engine is destroyed last, after the view that displays it.
        naviEngine.destroy();
    }
}
