package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's push message: the app reads its custom payload.
 */
public class UMessage {

    public final String custom;

    public UMessage(JSONObject message) {
        custom = message.optString("custom");
    }
}
