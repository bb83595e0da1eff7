/*
 * Collects a plate number and a VIN, posts them to a fixed remote list endpoint, and on success
 * hands the result to ViolatonOfLawsListActivity. onCreate binds the input widgets in initViews
 * and then prefills the plate number from UserEntity. queryInfo validates the input, sends the
 * request, and starts the list screen with the data array serialized as a string under the data
 * extra.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.widget.TextEditView;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

/**
 * 违章查询编辑页
 */

public class ViolationOfLawsEditActivity extends SocketBaseActivity {
    TextEditView carNumberInput;
    TextEditView vinInput;
    TextEditView captchaInput;
    ImageView captchaImage;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_of_laws_edit);
        // Must run before the prefill below, because it assigns carNumberInput.
        initViews();
        // The car number field is prefilled from UserEntity getPlateNumber, and only when that value
        // is not empty.
        String carNumber = UserEntity.getInstance().getPlateNumber();
        if(!TextUtils.isEmpty(carNumber))
        {
            carNumberInput.setContent(carNumber);
        }
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.title_text)).setText("违章记录查询");

        carNumberInput = (TextEditView)findViewById(R.id.car_number);
        vinInput = (TextEditView)findViewById(R.id.vin);
        captchaInput = (TextEditView)findViewById(R.id.yzm);
        captchaImage = (ImageView)findViewById(R.id.img_yzm);
        nextButton = (Button)findViewById(R.id.next);
    }

    public void back(View view) {
        finish();
    }

    public void queryInfo(View view)
    {
        final String carNumber = carNumberInput.getContent();
        final String carVIN = vinInput.getContent();
        captchaInput.getContent();
        // The checks run in order, so an empty plate number is reported before the VIN and stops
        // the query. Nothing is sent until both fields are non-empty.
        if(TextUtils.isEmpty(carNumber))
        {
            ToastUtil.show("请输入车牌号");
            return;
        }
        if(TextUtils.isEmpty(carVIN))
        {
            ToastUtil.show("请输入识别号");
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("carNumber",carNumber);
            params.put("carVIN",carVIN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequest(
                "http://enterprise.app.example/public/api/illegalRegistration/list",
                params, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObj) {
                        try {
                            // Only resultCode 0 opens the list. This handler does nothing for
                            // other codes, and request failures are only logged.
                            if(jsonObj.getInt("resultCode") == 0)
                            {
                                Intent intent = new Intent(ViolationOfLawsEditActivity.this,ViolatonOfLawsListActivity.class);
                                // The array is passed as JSON text and parsed again by the list
                                // activity. If the data array is missing, this line throws and the
                                // list is not opened.
                                intent.putExtra("data",jsonObj.getJSONArray("data").toString());
                                LogUtil.YJJOut("违章结果"+jsonObj.toString());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.YJJOut(error);
                    }
                });
    }
}
