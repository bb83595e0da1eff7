/*
 * Runs the driver app's startup as a chain of steps, each started by the previous step's success.
 * A background thread polls the push agent for a registration id and stores it as device_token. It
 * then posts the server-config request to the main-thread handler. The config response fills
 * ServerUrls, then the saved login token is checked and the user is sent to the main or login
 * screen. Any failure calls showError, which sets needRetry so that one tap on the root view
 * restarts the whole chain from the push step.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.jalretor.dialog.MaterialDialog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.DeviceInfo;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.LogFileWriter;
import com.dalrerio.android.driver.utils.NetworkUtils;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;
import rallevia.volley_library.request.JsonObjectRequest;
import rallevia.volley_library.request.RequestManager;

public class WelcomeActivity extends BaseActivity {
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * polling thread run on the UI thread, where views can be touched.
     */
    Handler handler = new Handler();
    View progressView;
    View reloadView;
    View rootView;
    TextView noteText;
    /**
     * Counts empty polls of the registration id. The polling thread stops at exactly 5, and the
     * UI-thread failure path resets it to 0; a successful poll leaves it as it is.
     */
    int retryCount = 0;
    /**
     * Counts calls to initViews over the activity's lifetime. The restart dialog appears only when
     * it equals exactly 5, so the fifth failed attempt shows it and later ones do not.
     */
    int attemptCount = 0;
    SharedPreferencesUtil prefs;
    Runnable serverConfigRunnable = new Runnable() {
        @Override
        public void run() {
            loadServerConfig();
        }
    };
    /**
     * Set by showError and cleared by the root-view tap, so each failure allows one restart and
     * taps while work is in progress do nothing.
     */
    boolean needRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        prefs=new SharedPreferencesUtil(this);
        progressView = findViewById(R.id.progress);
        reloadView = findViewById(R.id.reload);
        rootView = findViewById(R.id.rootview);
        noteText = (TextView) findViewById(R.id.note);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (needRetry) {
                    needRetry = false;
                    progressView.setVisibility(View.VISIBLE);
                    // Restarts from the push step even when the failure happened later, in the
                    // server config or in token parsing.
                    initViews();
                }
            }
        });
        initViews();
    }

    @Override
    protected void initViews() {
        attemptCount++;
        noteText.setText("获取推送配置...");
        final PushAgent pushAgent = PushAgent.getInstance(this);
        // Polling sleeps between tries, so it runs off the UI thread; views are only touched
        // through handler posts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt during sleep is caught below, and this outer loop re-enters polling
                // with the current retryCount instead of ending the thread.
                while (true) {
                    try {
                        // Polls up to 5 times, 1.5 s apart. If no id is ever returned, the thread
                        // sleeps 5 times, about 7.5 s, before taking the failure path.
                        while (retryCount != 5) {
                            String deviceToken = pushAgent.getRegistrationId();
                            LogUtil.YJJOut("device_token:" + deviceToken);
                            if (!TextUtils.isEmpty(deviceToken)) {
                                prefs.setStringContent("device_token", deviceToken);
                                // Waits 2 s before loadServerConfig runs on the UI thread; the
                                // thread then returns without resetting retryCount.
                                handler.postDelayed(serverConfigRunnable, 2000);
                                return;
                            }
                            Thread.sleep(1500);
                            retryCount++;
                        }
                        // Failure handling is posted so the counters, dialog and views are touched
                        // on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                retryCount = 0;
                                if (attemptCount == 5) {
                                    LogFileWriter.getInstance().recordEvent(
                                            WelcomeActivity.this,
                                            "DriverID_Failed",
                                            "友盟ID",
                                            DeviceInfo.getDeviceInfo(WelcomeActivity.this)
                                            + "获取友盟注册ID失败");
                                    showError("多次尝试获取推送配置失败");
                                    MaterialDialog dialog = new MaterialDialog(WelcomeActivity.this,"提示","多次尝试获取推送配置失败，建议您重启程序！\n如果出现提示\"Please add or correct SystemReceiver in AndroidManifest!\",请卸载重新安装应用再次尝试.");
                                    // The dialog can't be dismissed, so the user must choose
                                    // uninstall or restart.
                                    dialog.setDismissible(false);
                                    dialog.setPositiveButton("卸载", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // ACTION_DELETE with a package: URI asks the system to
                                            // uninstall this app.
                                            Uri uri = Uri.parse("package:" + getPackageName());
                                            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                                            startActivity(intent);

                                        }
                                    });
                                    dialog.setNegativeButton("重启", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //重启
                                            Intent i = getBaseContext().getPackageManager()
                                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                            // Relaunches the app's launch activity; CLEAR_TOP
                                            // clears activities above it if it is already in the
                                            // task.
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }
                                    });
                                    dialog.show();
                                }
                                // Runs on every failed attempt, including the fifth, so the note
                                // text ends on this message even after the earlier showError call.
                                showError("获取推送配置失败！");
                                // Asks the push agent to register again so that a later attempt
                                // may find an id; the callbacks only log the outcome.
                                pushAgent.register(new IUmengRegisterCallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        LogUtil.YJJOut("WelcomeActivity token:" + s);
                                    }

                                    @Override
                                    public void onFailure(String s, String s1) {
                                        LogUtil.YJJOut("WelcomeActivity token 获取失败:" + s + ":" + s1);
                                    }
                                });
                            }
                        });
                        return;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Last step of the chain: chooses between the main and login screens from the saved token. An
     * empty token or the literal string "null" goes straight to login without a request; otherwise
     * the token is checked against the user API's verifyToken endpoint.
     */
    private void verifyToken() {
        noteText.setText("正在验证Token...");
        final String token = new SharedPreferencesUtil(WelcomeActivity.this).getStringContent("token");
        LogUtil.YJJOut("token:" + (TextUtils.isEmpty(token) ? "empty" : "present"));
        if (TextUtils.isEmpty(token) || token.equals("null")) {
            startActivity(new Intent(this, LoginActivity.class));
            closeActivity(false);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new JsonRequest(ServerUrls.getUserApiUrl() + "verifyToken", jsonObject,
                    new JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            LogUtil.YJJOut(response.toString());
                            try {
                                // Only resultCode 0 with data true counts as valid, and the token
                                // is then set on the UserEntity singleton before MainActivity
                                // starts. Any other code, or false data, sends the user to log in.
                                if (response.getInt("resultCode") == 0) {
                                    boolean flag = response.getBoolean("data");
                                    if (flag) {
                                        UserEntity.getInstance().setToken(token);
                                        startActivity(new Intent(
                                                WelcomeActivity.this,
                                                MainActivity.class));
                                        closeActivity(false);
                                    } else {
                                        startActivity(new Intent(
                                                WelcomeActivity.this,
                                                LoginActivity.class));
                                        closeActivity(false);
                                    }
                                } else {
                                    startActivity(new Intent(
                                            WelcomeActivity.this,
                                            LoginActivity.class));
                                    closeActivity(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unlike the other outcomes here, a malformed response keeps the
                                // user on this screen with tap-to-retry, which restarts from the
                                // push step.
                                showError("Tonken 解析失败!");
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            // A request failure is not retried: the error is shown as a toast and
                            // the user goes to login.
                            ToastUtil.show(errorMsg);
                            startActivity(new Intent(
                                    WelcomeActivity.this,
                                    LoginActivity.class));
                            closeActivity(false);
                        }
                    });
        }
    }

    /**
     * Second step: fetches the map of server addresses and hands off to verifyToken. With no
     * network, it stops at showError and sends nothing.
     */
    private void loadServerConfig() {
        noteText.setText("获取服务器配置...");
        if (!NetworkUtils.isNetworkAvailable(ContextUtil.context)) {
            showError("请检查网络连接！");
        } else {
            // A URL saved under "url" replaces ServerUrls.configUrl for this and later requests;
            // if none is saved, the existing configUrl is used.
            String serverUrl = prefs.getStringContent("url");
            if (!TextUtils.isEmpty(serverUrl)) {
                ServerUrls.configUrl = serverUrl;
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    ServerUrls.configUrl,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.YJJOut(response.toString());
                    try {
                        // All five keys are required. A missing key throws at its line, so the
                        // earlier setters stay applied and the later ones are skipped, and
                        // showError runs instead of verifyToken.
                        ServerUrls.setBaseUrl(response.getString("driver-app-server"));
                        ServerUrls.setWsUrl(response.getString("driver-websocket-server"));
                        ServerUrls.setDriverIconUrl(response.getString("driver-image-server"));
                        ServerUrls.setPassengerIconUrl(response.getString("passenger-image-server"));
                        ServerUrls.setResourceServer(response.getString("static-resource-server"));
                        verifyToken();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError("获取服务器配置失败！");
                    }
                }
            },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                   showError("请求服务器失败！");
                }
            });
            // The request is only queued here; the listeners above handle the response.
            RequestManager.getInstance().addRequest(jsonObjectRequest);
        }
    }

    /**
     * Puts the screen into the retry state: hides the spinner, shows the reload view and the
     * message, and sets needRetry for the root-view tap.
     */
    private void showError(String msg) {
        this.needRetry = true;
        noteText.setText(msg);
        this.progressView.setVisibility(View.GONE);
        this.reloadView.setVisibility(View.VISIBLE);
    }
}
