/*
 * Contact screen with two actions. One places a phone call to the support number. The other opens
 * the contact page from the contact_us_url string resource in whatever app handles it.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

/*
联系我们
 */

public class ContactUsActivity extends SocketBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initViews();
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("联系我们");

        // 点击拨打电话
        findViewById(R.id.call_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL starts the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(intent);
            }
        });

        // 点击打开联系页面
        findViewById(R.id.open_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW lets the system pick a browser for the URL.
                Uri uri = Uri.parse(getResources().getString(R.string.contact_us_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }
}
