/*
 * A base activity that hosts an AMap navigation view and drives one drive route between two fixed
 * points, speaking guidance through a NaviVoiceBroadcaster. onCreate registers both this activity
 * and the broadcaster as listeners on the shared AMapNavi instance, and onResume refills the start
 * and end lists. When the engine reports init success, onInitNaviSuccess calculates the route from
 * those lists, and onCalculateRouteSuccess starts navigation. Guidance text arrives in
 * onGetNavigationText and is spoken, lifecycle calls are forwarded to the view, and onDestroy
 * unregisters both listeners and releases the broadcaster.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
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
import com.dalrerio.android.driver.voice.NaviVoiceBroadcaster;

import java.util.ArrayList;
import java.util.List;

public class NavigationBaseActivity extends SocketBaseActivity implements AMapNaviListener {

    AMapNaviView naviView;
    /**
     * Obtained with the application context as a shared instance, so listeners added here must be
     * removed in onDestroy.
     */
    AMapNavi naviEngine;
    // Fixed route endpoints used when navigation initializes
    NaviLatLng startPoint = new NaviLatLng(22.538766, 114.081276);
    NaviLatLng endPoint = new NaviLatLng(22.534454, 114.052680);

    /**
     * Rebuilt on each onResume and passed to calculateDriveRoute.
     */
    List<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
    List<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();


    NaviVoiceBroadcaster voiceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        voiceHelper = new NaviVoiceBroadcaster(this, null);
        // The view is built in code and used as the whole content, so initViews has nothing to
        // find.
        naviView = new AMapNaviView(this);
        setContentView(naviView);

        naviEngine = AMapNavi.getInstance(getApplicationContext());
        naviEngine.addAMapNaviListener(this);
        naviEngine.addAMapNaviListener(voiceHelper);
        naviEngine.setEmulatorNaviSpeed(150);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();

        // Clearing first keeps exactly one point in each list, however many times the activity
        // resumes.
        startPoints.clear();
        endPoints.clear();
        startPoints.add(startPoint);
        endPoints.add(endPoint);
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviView.onPause();
        // Pauses speech along with the view.
        voiceHelper.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The navigation view needs the saved state forwarded to restore itself.
        naviView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
        // Unregisters both listeners added in onCreate before the broadcaster is released.
        naviEngine.removeAMapNaviListener(this);
        naviEngine.removeAMapNaviListener(voiceHelper);

        voiceHelper.release();
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onCalculateRouteSuccess() {
        LogUtil.YJJOut("路径规划成功");

        // Navigation starts only after the route has been calculated.
        naviEngine.startNavi(2);
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        LogUtil.YJJOut(i + "");
    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        LogUtil.YJJOut("");
    }

    @Override
    public void onGetNavigationText(int i, String s) {
        LogUtil.YJJOut("" + s);

        // Each guidance text from the engine is handed straight to the broadcaster.
        voiceHelper.speak(s);
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {
        LogUtil.YJJOut("GPS设置是否开启" + b);
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void onInitNaviFailure() {
        voiceHelper.speak("");
    }

    @Override
    public void onInitNaviSuccess() {

        LogUtil.YJJOut("基类 :onInitNaviSuccess");
        // Uses the lists as filled by the latest onResume, with no waypoints.
        naviEngine.calculateDriveRoute(startPoints, endPoints, null, 0);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }
}
