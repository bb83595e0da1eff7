/*
 * Switches the app between server environments. The edit field starts with the current config URL.
 * debug opens a list of fixed configuration URLs, and choosing one fetches that URL's JSON with a
 * GET request. The five server addresses in the response are written into ServerUrls, the chosen
 * URL is saved in preferences under "url", and the activity closes.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.SelectDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonObjectRequest;
import rallevia.volley_library.request.RequestManager;

public class DebugActivity extends SocketBaseActivity {
    EditText urlEdit;
    SharedPreferencesUtil preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        urlEdit = (EditText) findViewById(R.id.edit);
        preferences = new SharedPreferencesUtil(this);
        urlEdit.setText(ServerUrls.configUrl);
    }

    @Override
    protected void initViews() {

    }

    public void debug(View view) {
        SelectDialog selectDialog = new SelectDialog(this, new SelectDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(JSONObject item) {
                try {
                    // The request below reads the edit field, so if name can't be read, the
                    // previously shown URL is fetched instead.
                    urlEdit.setText(item.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, urlEdit.getText().toString(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        LogUtil.YJJOut(response.toString());
                        try {
                            // The setters run in order. If a later key is missing, the earlier
                            // ServerUrls values have already changed, but the URL is not saved and
                            // the activity stays open.
                            ServerUrls.setBaseUrl(response.getString("driver-app-server"));
                            ServerUrls.setWsUrl(response.getString("driver-websocket-server"));
                            ServerUrls.setDriverIconUrl(response.getString("driver-image-server"));
                            ServerUrls.setPassengerIconUrl(response.getString("passenger-image-server"));
                            ServerUrls.setResourceServer(response.getString("static-resource-server"));
                            // The URL is saved only once every key has been read, so a
                            // configuration missing a key is never stored.
                            preferences.setStringContent("url", urlEdit.getText().toString());
                            ToastUtil.show("新地址:"+ ServerUrls.getBaseUrl());
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show("配置文件异常");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only prints the stack trace, and ServerUrls and the
                        // saved URL stay unchanged.
                        error.printStackTrace();
                    }
                });

                // Volley delivers the listener calls on the main thread, so the toast and finish
                // can run there.
                RequestManager.getInstance().addRequest(request);
            }
        }, true);
        // Every option is an object with a name key. setDisplayKey uses that key as the text shown
        // in the list, and onItemSelected reads it back.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject object1 = new JSONObject();
            object1.put("name", "http://203.0.113.10/control-center/configuration/app/V1");
            JSONObject object2 = new JSONObject();
            object2.put("name", "http://10.0.5.106/control-center/configuration/app/V1");
            JSONObject object4 = new JSONObject();
            object4.put("name", "http://10.0.10.21/control-center/configuration/app/V1");
            JSONObject object5 = new JSONObject();
            object5.put("name", "http://config.example/control-center/configuration/app/V1");
            JSONObject object6 = new JSONObject();
            object6.put("name", "http://10.0.2.129/control-center/configuration/app/V1");
            jsonArray.put(object1);
            jsonArray.put(object2);
            jsonArray.put(object4);
            jsonArray.put(object5);
            jsonArray.put(object6);
            selectDialog.setData(jsonArray);
            selectDialog.setDisplayKey("name");
            selectDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
