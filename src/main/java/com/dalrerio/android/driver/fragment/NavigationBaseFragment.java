/*
 * Base for navigation screens: it sets up the AMap navigation engine and handles its listener
 * callbacks, mostly by logging. onCreate gets the engine using the context saved in onAttach,
 * registers this fragment and APP.voiceBroadcaster, and turns on rerouting for yaw and traffic
 * jams. configureNaviView applies matching view options once naviView has been assigned.
 * Turn-by-turn text is spoken only while broadcastEnabled is true, while init failure, yaw and jam
 * messages are spoken regardless. Most callbacks have empty bodies for overriding classes to fill.
 */
package com.dalrerio.android.driver.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.dalrerio.android.driver.APP;
import com.dalrerio.android.driver.utils.LogFileWriter;

import java.util.ArrayList;
import java.util.List;

public class NavigationBaseFragment extends Fragment implements AMapNaviListener {
    /**
     * Set in onAttach, which runs before onCreate, so onCreate can reach the application context.
     */
    Context context;
    AMapNavi naviEngine;

    AMapNaviView naviView;

    List<NaviLatLng> naviPoints = new ArrayList<>();
    List<NaviLatLng> wayPoints = new ArrayList<>();

    /**
     * Defaults to false, so turn-by-turn prompts are silent until something sets it.
     */
    boolean broadcastEnabled;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化导航引擎
        naviEngine = AMapNavi.getInstance(context.getApplicationContext());
        naviEngine.addAMapNaviListener(this);
        // Two listeners are registered, so this fragment and APP.voiceBroadcaster both receive every
        // engine callback.
        naviEngine.addAMapNaviListener(APP.voiceBroadcaster);
        //开启偏航重算
        naviEngine.setReCalculateRouteForYaw(true);
        //开启拥堵重算
        naviEngine.setReCalculateRouteForTrafficJam(true);

        naviEngine.setEmulatorNaviSpeed(150);
    }

    /**
     * Does nothing while naviView is null, so call it after the view is assigned. The view-level
     * reroute flags repeat the engine settings from onCreate, and the screen is kept bright in day
     * mode.
     */
    protected void configureNaviView() {
        if (naviView != null) {
            AMapNaviViewOptions options = new AMapNaviViewOptions();
            options.setLayoutVisible(false);
            options.setSettingMenuEnabled(true);
            options.setNaviNight(false);
            options.setReCalculateRouteForYaw(true);
            options.setReCalculateRouteForTrafficJam(true);
            options.setTrafficInfoUpdateEnabled(true);
            options.setCameraInfoUpdateEnabled(true);
            options.setScreenAlwaysBright(true);
            naviView.setViewOptions(options);
        }
    }

    @Override
    public void onInitNaviFailure() {
        // This failure is both written to the log file and spoken, even when broadcastEnabled is
        // false.
        LogFileWriter.getInstance().writeLog("初始化导航失败");
        APP.voiceBroadcaster.speak("初始化导航失败");
    }

    @Override
    public void onInitNaviSuccess() {
        LogUtil.YJJOut("基类 :onInitNaviSuccess");
        LogFileWriter.getInstance().writeLog("导航创建成功");
    }

    @Override
    public void onStartNavi(int i) {
        LogFileWriter.getInstance().writeLog("启动导航后的回调函数");
    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        LogUtil.YJJOut("GPS位置有更新");
        LogFileWriter.getInstance().writeLog("GPS位置有更新");
    }

    @Override
    public void onGetNavigationText(int i,String s) {
        // Every prompt is logged, including ones that are muted.
        LogUtil.YJJOut("导航播报信息的回调函数:" +s);

        if (broadcastEnabled)   //仅在开启播报时朗读
            APP.voiceBroadcaster.speak(s);
    }

    @Override
    public void onEndEmulatorNavi() {
        LogFileWriter.getInstance().writeLog("模拟导航停止后的回调函数");
    }

    @Override
    public void onArriveDestination() {
        LogFileWriter.getInstance().writeLog("到达目的地后的回调函数");
    }

    @Override
    public void onCalculateRouteSuccess() {}

    @Override
    public void onCalculateRouteFailure(int i) {
        // The int is the engine's error code, appended unchanged to the file and console messages.
        LogFileWriter.getInstance().writeLog("路径规划失败" + i);
        LogUtil.YJJOut("路径规划失败" + i);
    }
    @Override
    public void onReCalculateRouteForYaw() {
        // Yaw and jam announcements ignore broadcastEnabled and are always spoken.
        APP.voiceBroadcaster.speak("您已偏航");
        LogFileWriter.getInstance().writeLog("步行或驾车导航时，出现偏航后需要重新计算路径的回调函数");
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        APP.voiceBroadcaster.speak("前方拥堵，正在重新规划路线");
        LogFileWriter.getInstance().writeLog("驾车导航时，如果前方遇到拥堵时需要重新计算路径的回调");
    }

    //到达途径点的回调函数
    @Override
    public void onArrivedWayPoint(int i) {

    }

    //GPS开关状态回调函数
    @Override
    public void onGpsOpenStatus(boolean enabled) {
        LogUtil.YJJOut("GPS设置是否开启" + enabled);
    }
    /**
     * The remaining callbacks have empty bodies and ignore their events. Add handling by
     * overriding them.
     */
    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {}

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {}

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {}

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {}

    /**
     * There are three OnUpdateTrafficFacility overloads, one for each argument type the listener
     * declares, and each ignores the update.
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {}

    @Override
    public void hideCross() {}

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {}

    @Override
    public void hideLaneInfo() {}
    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {}

    @Override
    public void notifyParallelRoad(int i) {}
    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {}
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {}
}
