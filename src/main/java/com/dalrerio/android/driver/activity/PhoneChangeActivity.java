/*
 * Shows the phone number bound to the logged-in user and opens ChangePhoneActivity to change it.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.UserEntity;

public class PhoneChangeActivity extends SocketBaseActivity {

    TextView phoneNumberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_change);
        initViews();
    }

    @Override
    protected void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("");

        phoneNumberText = (TextView) findViewById(R.id.phonenumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        phoneNumberText.setText("绑定的手机号:" + UserEntity.getInstance().getMobile());
    }

    public void back(View view) {
        finish();
    }

    public void change(View view) {
        startActivity(new Intent(this, ChangePhoneActivity.class));
    }
}
