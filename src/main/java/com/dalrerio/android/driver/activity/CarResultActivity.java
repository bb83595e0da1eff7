/*
 * Shows the result of binding a car. The title comes from the bindtype extra. The plate number
 * held in UserEntity is posted to the company-name query, and the note text then says whether the
 * binding is waiting for a company to review it. goMainActivity leaves the flow: it closes
 * InfoChangeActivity, sends a reload broadcast and opens MainActivity.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class CarResultActivity extends SocketBaseActivity {
    TextView noteView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_result);

        Bundle bundle = getIntent().getExtras();
        String carId = UserEntity.getInstance().getPlateNumber();
        String type = getIntent().getStringExtra("bindtype");
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(type);
        // If there are no extras or no plate number (empty, or the literal text "null"), the
        // screen stops after setting the title. noteView stays null and no request is sent.
        if(bundle == null || TextUtils.isEmpty(carId) || carId.equals("null")) {
            LogUtil.YJJOut("没有车牌信息");
            return;
        }
        noteView = (TextView) findViewById(R.id.note);
        JSONObject object = new JSONObject();
        try {
            object.put("plateNumber", carId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequest(ServerUrls.getBaseUrl() + "/api/car/queryCompanyName", object, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A nonzero resultCode leaves the note text as the layout set it.
                    if(response.getInt("resultCode") == 0) {
                        JSONObject object = response.getJSONObject("data");
                        // This object shadows the request object. Status "0" shows the
                        // pending-review message naming companyFullName, and any other status
                        // shows the plate-not-found text.
                        if(object.getString("status").equals("0")) {
                            noteView.setText("申请成功，请等待" + object.getString("companyFullName") + "审核通过");
                        } else {
                            noteView.setText("该车号在系统中不存在，需审核后使用.");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void initViews() {

    }

    /*
    去主界面*/
    public void goMainActivity(View view) {
        // InfoChangeActivity is closed through AppManager's activity stack. The reload_info_action
        // broadcast goes out to any registered receiver before MainActivity opens.
        AppManager.getAppManager().finishActivity(InfoChangeActivity.class);
        sendBroadcast(new Intent("reload_info_action"));
        startActivity(new Intent(CarResultActivity.this, MainActivity.class));
        finish();
    }
}
