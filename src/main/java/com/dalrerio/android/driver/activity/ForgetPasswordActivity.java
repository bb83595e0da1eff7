/*
 * Screen for resetting a forgotten password by phone verification, then signing straight in with
 * the new password. The phone number is checked and a code is requested from the server; on
 * success the send button is disabled and a one-second countdown on the shared handler re-enables
 * it. Resetting requires the phone field to still match the number last used for a code request.
 * It then posts the MD5 of the password plus a fixed suffix together with the code, and on success
 * reuses that same hash to log in. A successful login stores the returned token and opens the main
 * screen.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.MD5Utils;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class ForgetPasswordActivity extends SocketBaseActivity implements View.OnClickListener{


    EditText phoneEdit;
    EditText verificationEdit;
    EditText pwdEdit;
    CheckBox showPwdCheck;

    TextView loginLink;
    Button nextButton;
    Button verificationButton;
    /**
     * Number captured when the send-code button is pressed. resetPassword rejects any phone that
     * differs from it, so a code must be requested for the exact number before resetting. It is
     * assigned before the format check and whether or not the request succeeds.
     */
    String phoneNumber;

    /**
     * Seconds left before a new code can be requested; it is set back to 60 when the countdown
     * ends.
     */
    int countdownSeconds = 60;
    Handler handler = new Handler();
    /**
     * Each run decrements and shows the count, then reschedules itself one second later; the run
     * that finds zero re-enables the button instead. From the first post the label reads 59, 58 …
     * 0, and the button unlocks a second after 0, so about 60 seconds in all.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds == 0){
                verificationButton.setEnabled(true);
                verificationButton.setText("重新发送");
                countdownSeconds = 60;
            }else{
                countdownSeconds--;
                verificationButton.setText(countdownSeconds + "");
                handler.postDelayed(countdownRunnable,1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        //获取传递过来的信息
        Bundle bundle = getIntent().getExtras();
        String user = null;
        // The caller may pass a phone number under the "user" extra to prefill the field; no
        // extras or an empty value leaves it blank.
        if(bundle != null){
            user = bundle.getString("user",null);
        }

        // Must run before the prefill below, since phoneEdit is only assigned inside initViews.
        initViews();

        if(!TextUtils.isEmpty(user)){
            phoneEdit.setText(user);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the runnable does not touch this activity's button
        // after it is destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    @Override
    protected void initViews(){
        ((TextView)findViewById(R.id.title_text)).setText("忘记密码");
        loginLink = (TextView) findViewById(R.id.login);
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setText("重设密码");

        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        verificationEdit = (EditText) findViewById(R.id.verification_edit);
        pwdEdit = (EditText) findViewById(R.id.pwd_edit);

        verificationButton = (Button) findViewById(R.id.verification);
        showPwdCheck = (CheckBox) findViewById(R.id.show_pwd);

        // The login link from the shared layout is not used on this screen.
        loginLink.setVisibility(View.GONE);

        //显示密码
        showPwdCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //显示密码
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }else {
                    //隐藏密码
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                //设置光标
                Editable editable = pwdEdit.getText();
                // Changing the input type can move the cursor, so it is put back at the end of the
                // existing text.
                Selection.setSelection(editable, editable.length());
            }
        });

        nextButton.setOnClickListener(this);
        verificationButton.setOnClickListener(this);
    }

    public void back(View v){
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.verification:{

                phoneNumber = phoneEdit.getText().toString();

                if(!IdcardUtils.isMobileNO(phoneNumber)){
                    ToastUtil.show("手机号码格式不正确!");
                    return;
                }

                JSONObject jsonobject = new JSONObject();
                try {
                    jsonobject.put("mobile", phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new JsonRequest(ServerUrls.getSystemMessageUrl() + "requestAccountVerificationCode", jsonobject, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        LogUtil.YJJOut("请求成功：" + obj.toString());
                        try {
                            // Only resultCode 0 counts as sent; any other code leaves the button
                            // enabled and shows nothing.
                            int result = obj.getInt("resultCode");

                            if (result == 0) {

                                // Disabling first stops repeated taps from starting a second chain
                                // of ticks; post runs the first tick at once, so the label becomes
                                // 59 immediately.
                                verificationButton.setEnabled(false);
                                handler.post(countdownRunnable);

                                ToastUtil.show("验证码已经发送!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(String str) {
                        ToastUtil.show("请求失败："+(TextUtils.isEmpty(str)?"":str));
                    }
                });

                break;
            }

            case R.id.next:{

                resetPassword();
                break;
            }
        }
    }

    /**
     * Checks in order: phone format, match with phoneNumber, non-empty code, non-empty password,
     * stopping at the first failure with a toast.
     */
    private void resetPassword(){

        final String phone = phoneEdit.getText().toString();

        if(!IdcardUtils.isMobileNO(phone)){
            ToastUtil.show("手机号码格式不正确!");
            return;
        }

        // Also catches a number edited after the code was sent, because the code was requested for
        // phoneNumber.
        if(!phone.equals(phoneNumber)){
            ToastUtil.show("请先发送验证码!");
            return;
        }

        String code = verificationEdit.getText().toString();
        if(code.isEmpty()){
            ToastUtil.show("验证码为空!");
            return;
        }
        final String password = pwdEdit.getText().toString();
        if(password.isEmpty()){
            ToastUtil.show("密码不能为空!");
            return;
        }

        JSONObject jsonbody = new JSONObject();
        try {
            jsonbody.put("mobile", phone);
            // The server receives the MD5 of the password with a fixed suffix appended, not the
            // typed text; login below must send the same hash.
            jsonbody.put("password", MD5Utils.MD5(password+"{SALT_PLACEHOLDER}"));
            jsonbody.put("verifyCode", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new JsonRequest(ServerUrls.getUserApiUrl() + "resetPassword", jsonbody, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                LogUtil.YJJOut("请求成功："+obj.toString());
                try {
                    int result = obj.getInt("resultCode");

                    // Non-zero result codes end here silently, with no login attempt.
                    if (result == 0) {

                        // The hash is recomputed with the same suffix so it matches what
                        // resetPassword just sent.
                        login(phone,MD5Utils.MD5(password+"{SALT_PLACEHOLDER}"));


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(String str) {
                LogUtil.YJJOut("请求失败："+str);
                ToastUtil.show("请求失败!"+str);
            }
        });

    }


    /**
     * Takes an already hashed password and sends it with the device type and the device token read
     * from preferences under "device_token".
     */
    private void login(String username,String password){

        JSONObject object = new JSONObject();
        final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(ForgetPasswordActivity.this);
        try{
            object.put("username",username);
            object.put("password",password);
            object.put("deviceType","Android");
            object.put("deviceToken",sharedPreferencesUtil.getStringContent("device_token"));
        }catch (JSONException e2){
            e2.printStackTrace();
        }

        new JsonRequest(ServerUrls.getUserApiUrl() +"login", object, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                // 响应中包含token，只记录结果码
                LogUtil.YJJOut("请求成功："+obj.optInt("resultCode"));

                try{
                    int result = obj.getInt("resultCode");
                    if(result == 0){



                        // On success the "data" field holds the token string; it goes into the
                        // UserEntity singleton for this session and into preferences under
                        // "token".
                        String  token = obj.getString("data");

                        //设置用户唯一标识符token
                        UserEntity.getInstance().setToken(token);

                        sharedPreferencesUtil.setStringContent("token",token);

                        Intent it = new Intent(ForgetPasswordActivity.this,MainActivity.class);
                        startActivity(it);

                        closeActivity(false);

                    }
                }catch (JSONException e1){
                    // A missing or mistyped resultCode or data field lands here and is reported as
                    // a login failure.
                    e1.printStackTrace();
                    ToastUtil.show("登录失败!");
                }

            }

            @Override
            public void onFailure(String str) {
                ToastUtil.show("服务器异常" + str);
                LogUtil.YJJOut("请求失败：" + str);
            }
        });


    }




}
