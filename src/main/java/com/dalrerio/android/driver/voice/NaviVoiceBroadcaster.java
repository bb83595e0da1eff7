/*
 * Speaks navigation events through a speech synthesizer. The constructor creates and configures
 * the synthesizer once. speak passes text to it with this object as the synthesis listener, so
 * playback start and completion reach the Callback through onSpeakBegin and onCompleted. As a
 * navigation listener, only arrival, route calculated, emulator navigation end, off-route and
 * traffic-jam recalculation produce speech; every other event is ignored, including the navigation
 * text callback. stop, pause and isSpeaking pass straight through to the synthesizer. release
 * destroys it, so release belongs at the end of the object's use.
 */
package com.dalrerio.android.driver.voice;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.vellavex.utilslibrary.utils.LogUtil;

public class NaviVoiceBroadcaster implements AMapNaviListener, SynthesizerListener {

    /**
     * One synthesizer for the object's lifetime, created with no init listener.
     */
    private final SpeechSynthesizer synthesizer;
    private String voiceName = "xiaoyan";
    /**
     * Fixed to "cloud", so configure always takes the online branch; the local branch runs only if
     * this value changes.
     */
    private String engineType = "cloud";
    /**
     * May be null; every callback checks it before use.
     */
    Callback listener;

    public NaviVoiceBroadcaster(Context context, Callback callback) {
        synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        listener = callback;
        configure();
    }

    /**
     * Replaces the callback; passing null stops start and finish notifications.
     */
    public void setListener(Callback callback) {
        listener = callback;
    }

    public void stop() {
        synthesizer.stopSpeaking();
    }

    public boolean isSpeaking(){
        return synthesizer.isSpeaking();
    }

    /**
     * Runs when synthesis audio starts and forwards to onSpeechStarted.
     */
    @Override
    public void onSpeakBegin() {
        LogUtil.YJJOut("开始播放");
        if(listener!=null){
            listener.onSpeechStarted();
        }
    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onSpeakPaused() {
        LogUtil.YJJOut("暂停");
    }

    @Override
    public void onSpeakResumed() {
        LogUtil.YJJOut("继续播放");
    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {

    }


    @Override
    public void onCompleted(SpeechError speechError) {
        if(speechError==null){
            LogUtil.YJJOut("播放完成");
            if(listener!=null){
                listener.onFinished(null);
            }
        }else{
            LogUtil.YJJOut("播放异常"+speechError.getErrorDescription());
            if(listener!=null){
                listener.onFinished(speechError.getErrorDescription());
            }
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    /**
     * The text must not be null, or contains throws. A fixed phrase is rewritten to another before
     * synthesis; replaceAll reads its first argument as a regex, which here holds only plain
     * characters.
     */
    public void speak(String text) {
        if(text.contains("示例通")){
            text = text.replaceAll("示例通","示例童");
        }
        synthesizer.startSpeaking(text, this);
    }

    public void pause(){
        synthesizer.pauseSpeaking();
    }

    public void release() {
        synthesizer.destroy();
    }

    private void configure() {
        // Setting "params" to null clears earlier parameters, so only the values below apply.
        synthesizer.setParameter("params", null);
        //设置语音引擎
        if (engineType.equals("cloud")) {
            //语音引擎为在线
            synthesizer.setParameter("engine_type", "cloud");

            //设置发音人
            synthesizer.setParameter("voice_name", voiceName);


            // Speed, pitch and volume are all set to the same value, 50.
            synthesizer.setParameter("speed", "50");

            synthesizer.setParameter("pitch", "50");

            synthesizer.setParameter("volume", "50");

        } else {
            //语音引擎为本地引擎
            synthesizer.setParameter("engine_type",  "local");
            // An empty voice name applies only in the local-engine branch.
            synthesizer.setParameter("voice_name", "");
        }

        //设置音频输出流类型
        synthesizer.setParameter("stream_type", "3");
        //请求获得音频焦点
        synthesizer.setParameter("request_audio_focus", "true");

        //设置音频采样率为16Khz
        synthesizer.setParameter("sample_rate", "16000");
        //设置音频编码为wav
        synthesizer.setParameter("audio_format", "wav");
        //设置后台语音文件路径
        synthesizer.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {


    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {


    }

    @Override
    public void onArriveDestination() {
        // Each spoken event goes through speak, so the Callback also gets start and finish for
        // these fixed phrases.
        speak("到达目的地");
    }

    @Override
    public void onCalculateRouteSuccess() {
        speak("路径计算就绪");
    }

    @Override
    public void onEndEmulatorNavi() {
        speak("导航结束");
    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {
        speak("您已偏航");
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        speak("前方路线拥堵，路线重新规划");
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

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
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    /**
     * onSpeechStarted fires when playback begins. onFinished receives null on success or an error
     * description.
     */
    public interface Callback {
        void onSpeechStarted();

        void onFinished(String error);
    }
}
