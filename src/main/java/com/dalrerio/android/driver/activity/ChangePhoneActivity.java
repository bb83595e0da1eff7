/*
 * Changes the account mobile number in two steps. The verify button checks the format and requests
 * a code for the typed number. The submit button then sends that number with the typed code to
 * modifyMobile. The number that requested a code is kept in phone and submit refuses any other
 * number, so the code request must come first. A Handler-driven countdown keeps the verify button
 * disabled after a code is sent, and onDestroy removes it. On success the new number is stored in
 * UserEntity and the change screens give way to MainActivity.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

/*
改変手机号*/
public class ChangePhoneActivity extends SocketBaseActivity {
    EditText phoneEdit, codeEdit;
    Button verifyButton, submitButton;
    /**
     * Number captured when a code was last requested with a valid format. Submit compares the
     * typed text against it and sends it.
     */
    String phone;

    /**
     * Seconds left before a new code may be requested. It is reset to 60 once the countdown ends.
     */
    int countdown = 60;
    Handler handler = new Handler();
    /**
     * Each run decrements the count, shows it, then reposts itself after one second. Starting from
     * 60, the button shows 59 at once and reaches 0 after another 59 seconds. One second later the
     * zero branch re-enables the button with the resend text and resets the count, so the button
     * stays disabled for about a minute.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if(countdown == 0) {
                verifyButton.setEnabled(true);
                verifyButton.setText("重新发送");
                countdown = 60;
            } else {
                countdown--;
                verifyButton.setText(countdown + "");
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the runnable does not touch the button after the activity is
        // gone.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    public void back(View view) {
        finish();
    }

    // 初始化控件
    @Override
    protected void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText(R.string.change_phone);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        codeEdit = (EditText) findViewById(R.id.verification_edit);
        verifyButton = (Button) findViewById(R.id.verification);
        submitButton = (Button) findViewById(R.id.submit);

        // 点击获取验证码
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = phoneEdit.getText().toString();
                if(!IdcardUtils.isMobileNO(phone)) {
                    ToastUtil.show("手机号码格式不正确!");
                    return;
                }
                // Disabled before the request so repeated taps don't send several codes. Every
                // failure path below turns it back on, and on success the countdown takes over.
                verifyButton.setEnabled(false);
                JSONObject object = new JSONObject();
                try {
                    object.put("mobile", phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new JsonRequest(ServerUrls.getSystemMessageUrl()+"requestAccountVerificationCode", object, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.YJJOut("请求成功：" + response.toString());
                        try {
                            if(response.getInt("resultCode") == 0) {
                                // post runs the first tick immediately rather than after a second.
                                handler.post(countdownRunnable);
                                ToastUtil.show("验证码已经发送!");
                            } else {
                                verifyButton.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            verifyButton.setEnabled(true);
                            ToastUtil.show("请求失败");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        verifyButton.setEnabled(true);
                        ToastUtil.show("请求失败："+error);
                    }
                });
            }
        });

        // 提交数据
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneString = phoneEdit.getText().toString();
                if(!IdcardUtils.isMobileNO(phoneString)) {
                    ToastUtil.show("手机号码格式不正确!");
                    return;
                }
                // Rejects a number edited after the code was requested, since the code was sent
                // for phone, not for the current text.
                if(!phoneString.equals(phone)) {
                    ToastUtil.show("请先发送验证码!");
                    return;
                }
                String code = codeEdit.getText().toString();
                if(code.isEmpty()) {
                    ToastUtil.show("验证码为空!");
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("mobile", phone);
                    object.put("verifyCode", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new JsonRequest(ServerUrls.getBaseUrl() + "/api/user/modifyMobile", object, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.YJJOut("请求成功：" + response.toString());
                        try {
                            if(response.getInt("resultCode") == 0) {
                                ToastUtil.show("修改成功");
                                // The new number is saved locally only after the server accepts
                                // it. AppManager then closes this screen and InfoChangeActivity
                                // before MainActivity opens.
                                UserEntity.getInstance().setMobile(phone);
                                AppManager appManager = AppManager.getAppManager();
                                appManager.finishActivity(ChangePhoneActivity.class);
                                appManager.finishActivity(InfoChangeActivity.class);
                                startActivity(new Intent(ChangePhoneActivity.this, MainActivity.class));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show("请求失败");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtil.show("请求失败："+error);
                    }
                });
            }
        });
    }
}
