/*
 * Keeps the server addresses the app talks to: a base API address, a WebSocket address, a resource
 * server and two icon addresses. Each address lives in a static field that mirrors a
 * SharedPreferences string under its own key, so a value that has been set survives a restart.
 * Setters write the preference and then the field, and getters read the field, falling back to the
 * preference only when the field is empty; both use ContextUtil.context. The API and page getters
 * build full URLs by appending fixed paths to these stored values.
 */
package com.dalrerio.android.driver.utils;

import android.text.TextUtils;

import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.dalrerio.android.driver.UserEntity;

public class ServerUrls {
    //配置中心地址
    public static String configUrl = "https://config.app.example/control-center/configuration/app/V1";
    /**
     * In-memory copy of the "Base_URL" preference, empty until setBaseUrl or the first getBaseUrl
     * call fills it.
     */
    private static String baseUrl;

    /**
     * wsUrl and resourceServer cache the "WS" and "resourceServer" preferences in the same way.
     */
    private static String wsUrl;
    private static String resourceServer;

    private static String passengerIconUrl;

    private static String driverIconUrl;

    //设置服务地址
    public static void setBaseUrl(String url){
        new SharedPreferencesUtil(ContextUtil.context).setStringContent("Base_URL", url);
        LogUtil.YJJOut("设置Base_URL："+url);
        baseUrl = url;
    }

    //获取服务地址
    public static String getBaseUrl() {
        // Only an empty cache triggers a read, so once the field is filled it is returned without
        // checking the preference again.
        if (TextUtils.isEmpty(baseUrl)) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(ContextUtil.context);
            LogUtil.YJJOut("Base_URL："+preferencesUtil.getStringContent("Base_URL"));
            baseUrl = preferencesUtil.getStringContent("Base_URL");
        }
        return baseUrl;
    }

    public static String getUserApiUrl() {
        // Logs the field as it stands, which can still be empty if getBaseUrl has not loaded it
        // yet.
        LogUtil.YJJOut(baseUrl);
        // With a base of B this yields B/public/api/user/, and the trailing slash lets callers
        // append an endpoint name directly.
        return getBaseUrl() + "/public/api/user/";
    }

    public static String getAccountApiUrl() {
        LogUtil.YJJOut(baseUrl);
        return getBaseUrl() + "/api/account/";
    }

    public static String getSystemMessageUrl() {
        LogUtil.YJJOut(baseUrl);
        return getBaseUrl() + "/public/api/system/message/";
    }


    public static String getShareUrl() {
        if (TextUtils.isEmpty(resourceServer)) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(ContextUtil.context);
            resourceServer = preferencesUtil.getStringContent("resourceServer");
        }
        // With resource server R and driver id 42, this gives R/driver/share.html?driverId=42.
        return resourceServer + "/driver/share.html?driverId=" + UserEntity.getInstance().getDriverId();
    }


    public static String getResourceServer() {
        if (TextUtils.isEmpty(resourceServer)) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(ContextUtil.context);
            resourceServer = preferencesUtil.getStringContent("resourceServer");
        }
        return resourceServer;
    }

    public static String getCriterionUrl() {
        if (TextUtils.isEmpty(resourceServer)) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(ContextUtil.context);
            resourceServer = preferencesUtil.getStringContent("resourceServer");
        }
        return resourceServer + "/driver/criterion.html";
    }

    public static void setResourceServer(String url) {
        // The preference is written before the field is updated, so getShareUrl, getResourceServer
        // and getCriterionUrl return the new address both now and after a restart.
        new SharedPreferencesUtil(ContextUtil.context).setStringContent("resourceServer", url);
        resourceServer = url;
    }

    public static void setWsUrl(String url) {
        new SharedPreferencesUtil(ContextUtil.context).setStringContent("WS", url);
        wsUrl = url;
    }

    public static String getWsUrl() {
        if (TextUtils.isEmpty(wsUrl)) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(ContextUtil.context);
            wsUrl = preferencesUtil.getStringContent("WS");
        }
        return wsUrl;
    }

    public static String getWsAuthUrl() {
        // The result ends with an empty Authorization query parameter, so the URL is incomplete
        // until a value is appended.
        return getWsUrl() + "?Authorization=";
    }

    public static String getPassengerIconUrl() {
        if (TextUtils.isEmpty(passengerIconUrl)) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(ContextUtil.context);
            passengerIconUrl = preferencesUtil.getStringContent("passengerIconUrl");
        }
        return passengerIconUrl;
    }

    public static void setPassengerIconUrl(String url) {
        new SharedPreferencesUtil(ContextUtil.context).setStringContent("passengerIconUrl", url);
        passengerIconUrl = url;
    }

    public static String getDriverIconUrl() {
        if (TextUtils.isEmpty(driverIconUrl)) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(ContextUtil.context);
            driverIconUrl = preferencesUtil.getStringContent("driverIconUrl");
        }
        return driverIconUrl;
    }

    public static void setDriverIconUrl(String url) {
        new SharedPreferencesUtil(ContextUtil.context).setStringContent("driverIconUrl", url);
        driverIconUrl = url;
    }
}
