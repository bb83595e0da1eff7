/*
 * Builds a short device label from the phone's brand and model, logging telephony identifiers and
 * the line number along the way.
 */
package com.dalrerio.android.driver.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.vellavex.utilslibrary.utils.LogUtil;

/**
 * 设备信息类
 */
public class DeviceInfo {
    /**
     * 获取手机相关信息
     */
    public static String getDeviceInfo(Context context) {
        // Reading these telephony identifiers requires the phone-state permission; without it the
        // calls can throw a SecurityException.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        String imsi = tm.getSubscriberId();

        String model = Build.MODEL; // 手机型号
        String brand = Build.BRAND;//手机品牌
        String phone = tm.getLine1Number();// 手机号码，有的可得，有的不可得
        LogUtil.YJJOut("手机IMEI号：" + imei + "手机IESI号：" + imsi + "手机型号：" + model + "手机品牌：" + brand + "手机号码" + phone);
        // Brand and model are joined with no separator, so brand "X" and model "Y" give "XY".
        return brand + model;
    }


}
