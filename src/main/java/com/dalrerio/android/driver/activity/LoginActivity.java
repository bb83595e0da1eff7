/*
 * Presents the phone-and-password login screen and exchanges the credentials for a session token.
 * onCreate handles the tokenInvalid launch flag, prefills the last stored username and wires the
 * login and register views to onClick. onClick checks the phone format and a non-empty password,
 * replaces the password with its MD5 digest and hands both to login. login posts them with device
 * and version data and, on result code 0, stores the token in the shared UserEntity and in
 * preferences before opening MainActivity. setLoading disables the button while a request is
 * pending, so it cannot be clicked again until a reply arrives.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.MD5Utils;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.jalretor.dialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText phoneEdit, pwdEdit;
    Button loginButton;
    TextView registerText;
    SharedPreferencesUtil prefs;
    /**
     * Set only from the launch extras; when true, onCreate finishes the app's other activities so
     * this screen is left.
     */
    boolean tokenInvalid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tokenInvalid = extras.getBoolean("tokenInvalid", false);
            if (tokenInvalid) {
                ToastUtil.show("");
                AppManager appManager = AppManager.getAppManager();
                // Removed from the manager first so that finishAllActivity, which works on the
                // manager's list, does not close this screen as well.
                appManager.removeActivity(this);
                appManager.finishAllActivity();
            }
        }

        // prefs must exist before the username read below and before a login reply writes the
        // token and username back.
        prefs = new SharedPreferencesUtil(this);

        // Must run before the text is prefilled and listeners are attached, since these view
        // fields are still null until initViews assigns them.
        initViews();
        String username = prefs.getStringContent("username");
        if (!TextUtils.isEmpty(username)) {
            phoneEdit.setText(username);
        }

        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        loginButton = (Button) findViewById(R.id.login);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        pwdEdit = (EditText) findViewById(R.id.pwd_edit);
        registerText = (TextView) findViewById(R.id.register);
    }

    /**
     * The typed phone is passed as "user" only when it passes the mobile-number check, so the next
     * screen gets a valid number or no extra.
     */
    public void forgetPassword(View view) {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);

        String phone = phoneEdit.getText().toString();
        if (IdcardUtils.isMobileNO(phone)) {
            intent.putExtra("user", phone);
        }
        startActivity(intent);
    }


    /**
     * Tap counter for testDebug; it lives as long as the activity and returns to 0 on the fifth
     * tap, so taps 5, 10 and 15 each open the debug screen.
     */
    int mCount = 0;

    // Opens the debug screen after five taps
    public void testDebug(View view) {
        mCount++;
        if (mCount == 5) {
            mCount = 0;
            startActivity(new Intent(this, DebugActivity.class));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login:
                String loginPhone = phoneEdit.getText().toString();
                // The phone is checked before the password, so an invalid number is reported even
                // when the password is also blank.
                if (!IdcardUtils.isMobileNO(loginPhone)) {
                    ToastUtil.show("请填写正确的手机号码!");
                    return;
                }
                String pwd = pwdEdit.getText().toString();
                if (pwd == null || pwd.isEmpty()) {
                    ToastUtil.show("");
                    return;
                }

                // From here on only the MD5 digest is used; login receives and sends the digest,
                // never the typed text.
                String password = MD5Utils.MD5(pwd + "");

                login(loginPhone, password);
                break;

            case R.id.register:
                Intent regIntent = new Intent(this, RegisterActivity.class);
                String phone = phoneEdit.getText().toString();
                if (IdcardUtils.isMobileNO(phone)) {
                    regIntent.putExtra("user", phone);
                }
                startActivity(regIntent);
                break;
        }
    }


    private void login(final String phone, final String password) {
        setLoading(true);

        JSONObject params = new JSONObject();
        try {
            params.put("username", phone);
            params.put("password", password);
            params.put("deviceType", "Android");
            params.put("deviceToken", prefs.getStringContent("device_token"));
            loadVersionInfo();
            params.put("clientVersion", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonRequest(ServerUrls.getUserApiUrl() + "login", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The response carries the session token, so only the result code is logged
                LogUtil.YJJOut("" + jsonObject.optInt("resultCode"));
                setLoading(false);
                try {
                    // Result code 0 is the only success; a missing code or data field throws
                    // JSONException, which the catch below turns into a toast.
                    if (jsonObject.getInt("resultCode") == 0) {
                        String token = jsonObject.getString("data");
                        UserEntity.getInstance().setToken(token);
                        // Clears any avatar held from a previous account in the shared UserEntity.
                        UserEntity.getInstance().setAvatar(null);
                        // The saved username is what onCreate prefills on the next visit to this
                        // screen.
                        prefs.setStringContent("username", phone);
                        prefs.setStringContent("token", token);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // The login screen closes only after MainActivity has been started.
                        LoginActivity.this.closeActivity(false);
                    } else {
                        ToastUtil.show("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("");
                }
            }

            @Override
            public void onFailure(String s) {
                // Re-enables the button so the user can retry after a network failure.
                setLoading(false);
                ToastUtil.show("");
                LogUtil.YJJOut("" + s);
            }
        });
    }


    private void setLoading(boolean loading) {
        if (loading) {
            loginButton.setText("");
            loginButton.setEnabled(false);
        } else {
            loginButton.setText("");
            loginButton.setEnabled(true);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished by default
        // handling; the app exits only through the dialog's positive button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final MaterialDialog dialog = new MaterialDialog(this, "", "");
            dialog.setPositiveButton("", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Exit order: close the dialog, let the Umeng analytics agent handle the
                    // process kill, exit through AppManager, then System.exit(0) ends the process.
                    MobclickAgent.onKillProcess(LoginActivity.this);
                    AppManager.getAppManager().AppExit(LoginActivity.this, false);
                    System.exit(0);
                }
            });
            dialog.setNegativeButton("");
            dialog.show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
