package com.dalrerio.android.driver.utils;

import com.dalrerio.android.driver.UserEntity;

import org.json.JSONObject;

import rallevia.volley_library.request.HeaderJsonRequest;
import rallevia.volley_library.request.JsonCallback;

/**
 * Constructing it sends the JSON body to the URL, with the session token in Authorization, and
 * hands the reply to the callback on the main thread.
 */
public class JsonRequest extends HeaderJsonRequest {

    public JsonRequest(String url, JSONObject body, JsonCallback callback) {
        this(url, body, callback, true);
    }

    /**
     * withToken false leaves the token out, for the server's public calls.
     */
    public JsonRequest(String url, JSONObject body, JsonCallback callback, boolean withToken) {
        super(url, body, callback);
        if (withToken) {
            addHeader("Authorization", UserEntity.getInstance().getToken());
        }
        send();
    }
}
