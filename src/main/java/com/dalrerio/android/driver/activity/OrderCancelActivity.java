/*
 * Shows a cancelled order: start and end addresses and passenger avatar from the PassengerInfo
 * parcel, plus the cancellation reason and an optional postscript from the launch extras. onCreate
 * reads the extras before initViews because initViews builds the content text from reason and
 * postscript. The return button, back(View) and the hardware back key each start MainActivity and
 * close this screen. One second after creation the reason is passed to showOrderNotice through the
 * inherited handler.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ImageUtils;
import com.dalrerio.android.driver.utils.PassengerInfo;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.dalrerio.android.driver.widget.CircleImageView;

public class OrderCancelActivity extends SocketBaseActivity {

    TextView departureText, destinationText, contentText;
    CircleImageView userIcon;
    LinearLayout statusLayout;
    LinearLayout orderStatusLayout;

    Button returnButton;
    String reason, postscript;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordercancel);

        Bundle bundle = this.getIntent().getExtras();
        // passengerInfo is inherited; it must be set here before the addresses and avatar are
        // filled below.
        passengerInfo = (PassengerInfo) bundle.getParcelable("passengerInfo");
        reason = bundle.getString("Reason", "");
        // The literal text "null" is treated as no reason, so it is never displayed.
        if (reason.equals("null")) {
            reason = "";
        }
        postscript = bundle.getString("postscript", "");

        initViews();

        departureText.setText(passengerInfo.getStartAddress());
        destinationText.setText(passengerInfo.getEndAddress());
        // The avatar URL is the icon URL, "/", then the passenger id; any exception is only
        // printed so the screen still opens.
        try {
            ImageUtils.loadAvatar(ServerUrls.getPassengerIconUrl() + "/" + passengerInfo.getPassengerId(), userIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderCancelActivity.this, MainActivity.class));
                OrderCancelActivity.this.closeActivity(false);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrderNotice(reason);
            }
        }, 1000);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText("");
        returnButton = (Button) findViewById(R.id.return_btn);
        statusLayout = (LinearLayout) findViewById(R.id.status);
        orderStatusLayout = (LinearLayout) findViewById(R.id.order_status);

        contentText = (TextView) findViewById(R.id.con);
        // The newline is added only when a postscript exists: reason "A" with postscript "B" shows
        // "A\nB", and an empty postscript shows just "A".
        if (!TextUtils.isEmpty(postscript)) {
            postscript = "\n" + postscript;
        }
        contentText.setText(reason + postscript);

        // Hides the status layout and shows the order status layout in its place.
        statusLayout.setVisibility(View.GONE);
        orderStatusLayout.setVisibility(View.VISIBLE);

        departureText = (TextView) findViewById(R.id.shifadi);
        destinationText = (TextView) findViewById(R.id.mudidi);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
    }

    public void back(View v) {
        startActivity(new Intent(OrderCancelActivity.this, MainActivity.class));
        this.closeActivity(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed after going to MainActivity, so default back handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(OrderCancelActivity.this, MainActivity.class));
            this.closeActivity(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
