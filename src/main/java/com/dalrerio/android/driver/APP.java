/*
 * Sets up app-wide services once per process before any screen starts: the context holder, crash
 * handler, analytics, logging, the Volley request queue, the speech engine, a shared voice
 * broadcaster, push registration and the file downloader. attachBaseContext installs MultiDex
 * first. voiceBroadcaster is the only state this class exposes.
 */
package com.dalrerio.android.driver;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.iflytek.cloud.SpeechUtility;
import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.CrashHandler;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.dalrerio.android.driver.voice.NaviVoiceBroadcaster;
import com.dalrerio.android.driver.service.MyPushIntentService;
import com.dalrerio.android.driver.utils.EventDispatcher;

import rallevia.volley_library.request.RequestManager;

public class APP extends Application {

    /**
     * Assigned once in onCreate and kept for the process lifetime; it is null until onCreate has
     * run.
     */
    public static NaviVoiceBroadcaster voiceBroadcaster;

    @Override
    public void onCreate() {
        // ContextUtil is set up right after this and before everything else, because
        // UserEntity.getInstance reads ContextUtil.context to open SharedPreferences.
        super.onCreate();

        // 获取全局ApplicationContext
        ContextUtil.InitContext(this);

        // 初始化崩溃处理类
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this, "很抱歉，程序出现异常，即将退出程序！");

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.enableEncrypt(true);

        // 打开日志输出
        LogUtil.isDebug = true;

        LogUtil.YJJOut("YYX Application onCreate");

        // 初始化服务请求队列
        RequestManager.init(this);

        // 初始化科大讯飞
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");

        voiceBroadcaster = new NaviVoiceBroadcaster(getApplicationContext(), null);

        /*
            友盟推送设置
         */
        PushAgent pushAgent = PushAgent.getInstance(this);

        //注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LogUtil.YJJOut("Application token:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Both failure strings are joined with colons into one log line.
                LogUtil.YJJOut("Application token 获取失败:" + s + ":" + s1);
            }
        });

        pushAgent.setNotificationClickHandler(EventDispatcher.getNotificationClickHandler());

        pushAgent.setDebugMode(true);

        // LogUtil.isDebug was set to true above, so the push check is on as well.
        pushAgent.setPushCheck(LogUtil.isDebug);

        pushAgent.setPushIntentServiceClass(MyPushIntentService.class);

        FileDownloader.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so classes in secondary dex files can be loaded during all of
        // the setup there.
        MultiDex.install(this);
    }
}
