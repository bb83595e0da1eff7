/*
 * Drives a two-step registration on pages that cannot be swiped, with the phone-info fragment at
 * index 0 and the user-info fragment at index 1. The fragments move forward through showPage and
 * can store credentials with setCredentials. The back button steps back one page, and on the first
 * page it closes the activity. login posts the credentials to the user API's login endpoint and,
 * on resultCode 0, stores the returned token and replaces this screen with MainActivity.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.ToastUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;
import com.dalrerio.android.driver.fragment.RegisterPhoneInfoFragment;
import com.dalrerio.android.driver.fragment.RegisterUserInfoFragment;
import com.dalrerio.android.driver.utils.JsonRequest;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rallevia.volley_library.request.JsonCallback;

public class RegisterActivity extends BaseActivity {

    CustomViewPager viewPager;
    SharedPreferencesUtil prefs;
    /**
     * Public so the fragments can read these after setCredentials. login takes its own arguments
     * and does not use these fields.
     */
    public String password;
    public String username;

    List<Fragment> fragments = new ArrayList<Fragment>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        prefs = new SharedPreferencesUtil(this);
        initViews();
    }

    @Override
    protected void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.login_title);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through showPage and back.
        viewPager.setPagingEnabled(false);

        RegisterPhoneInfoFragment phoneInfoFragment = new RegisterPhoneInfoFragment();
        RegisterUserInfoFragment userInfoFragment = new RegisterUserInfoFragment();
        fragments.add(phoneInfoFragment);
        fragments.add(userInfoFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    public void back(View view) {
        goToPreviousPage();
    }

    public void showPage(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Page 0 closes the activity, and any later page steps back one, so page 1 goes to page 0.
     */
    private void goToPreviousPage(){
        int current = viewPager.getCurrentItem();
        LogUtil.YJJOut(""+current);
        if(current == 0){
            finish();
        }
        else {
            showPage(current - 1);
        }
    }

    /**
     * Reads the fragments list, which initViews fills before it attaches this adapter.
     */
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    };

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void login(String username, String password) {
        // The body carries username, password, the fixed device type Android and the device token
        // saved in preferences. A JSONException while building it is only printed, and the request
        // is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("deviceType", "Android");
            jsonObject.put("deviceToken", prefs.getStringContent("device_token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlString = ServerUrls.getUserApiUrl()+"login";
        new JsonRequest(urlString, jsonObject, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.YJJOut("登录请求成功："+jsonObject.optInt("resultCode"));
                try {
                    // A response without resultCode makes getInt throw, which falls into the catch
                    // and shows a toast instead of logging in.
                    if(jsonObject.getInt("resultCode")==0){
                        LogUtil.YJJOut("登录请求成功：resultCode=0");
                        String token = jsonObject.getString("data");
                        // The token is kept both in the UserEntity singleton and in preferences
                        // under token, so it is available in memory and after a restart.
                        UserEntity.getInstance().setToken(token);
                        prefs.setStringContent("token", token);
                        startActivity(new Intent(RegisterActivity.this,MainActivity.class));
                        LogUtil.YJJOut("");
                        // Called after starting MainActivity so this screen does not stay on the
                        // back stack.
                        closeActivity(false);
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
                ToastUtil.show("" + s);
            }
        });
    }
}
