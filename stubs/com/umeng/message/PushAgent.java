package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Umeng's push agent (a push service, not rebuilt): registering makes this device's
 * registration id once and keeps it; it holds the click handler and the push intent service the
 * app gives it. No pushes arrive from outside.
 */
public class PushAgent {

    private static PushAgent instance;
    private final SharedPreferences store;
    private UmengNotificationClickHandler clickHandler;
    private Class<?> pushIntentServiceClass;

    private PushAgent(Context context) {
        store = context.getApplicationContext().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        String id = store.getString("registration_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("registration_id", id).commit();
        }
        callback.onSuccess(id);
    }

    /**
     * "" until register has run once on this device.
     */
    public String getRegistrationId() {
        return store.getString("registration_id", "");
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPushCheck(boolean check) {
    }

    public void onAppStart() {
    }
}
