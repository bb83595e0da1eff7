/*
 * Handles Umeng push messages: reads the "body" extra, logs it and builds a UMessage from its
 * JSON. A body that is not valid JSON is logged as an exception and ignored.
 */
package com.dalrerio.android.driver.service;

import android.content.Context;
import android.content.Intent;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        try {

            String message = intent.getStringExtra("body");
            LogUtil.YJJOut("收到umeng推送:" +message);
            UMessage msg = new UMessage(new JSONObject(message));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
