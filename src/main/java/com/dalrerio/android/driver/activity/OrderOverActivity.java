/*
 * Final screen of a trip. It shows either the amount collected online, or a cash label with the
 * currency unit hidden, plus the trip date, all read from intent extras. The title back arrow is
 * hidden and its handler does nothing. Both the return button and the hardware back key start
 * MainActivity and close this screen, so the user cannot step back into the finished trip.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

public class OrderOverActivity extends SocketBaseActivity {
    TextView amountText;
    TextView unitText;
    TextView dateText;
    Button returnButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_over);
        initViews();
        Bundle extras = getIntent().getExtras();
        String type = extras.getString("type");
        // Any type other than ONLINE is shown as a cash collection.
        if (type.equals("ONLINE")){
            amountText.setText(""+extras.getString("money"));
        } else {
            amountText.setText("现金收款");
            unitText.setVisibility(View.GONE);
        }
        dateText.setText(extras.getString("date"));
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("行程结束");
        findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
        amountText = (TextView) findViewById(R.id.monry);
        dateText = (TextView) findViewById(R.id.date);
        unitText = (TextView) findViewById(R.id.danwei);
        returnButton = (Button) findViewById(R.id.return_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OrderOverActivity.this, MainActivity.class));
                closeActivity(false);
            }
        });
    }

    public void back(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(OrderOverActivity.this, MainActivity.class));
            closeActivity(false);
            // Returning true consumes the back key, so the default finish does not also run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
