/*
 * Shows one withdrawal notice, whose title, send time and content come from a JSON string in the
 * "data" extra.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawNoticeActivity extends SocketBaseActivity {
    TextView titleText, sendTimeText, contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_notice);
        // Views are looked up first, because the fields are filled right after.
        initViews();
        Bundle bundle = getIntent().getExtras();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("data"));
            // Keys are read in the order sendTime, content, title. A missing key stops the filling
            // at that point, and the error is only printed.
            sendTimeText.setText(jsonObject.getString("sendTime"));
            contentText.setText(jsonObject.getString("content"));
            titleText.setText(jsonObject.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        sendTimeText = (TextView) findViewById(R.id.time);
        contentText = (TextView) findViewById(R.id.con);
    }

    public void back(View view) {
        this.finish();
    }

    /**
     * Same as back: both just finish this screen.
     */
    public void returnMain(View view) {
        this.finish();
    }
}
