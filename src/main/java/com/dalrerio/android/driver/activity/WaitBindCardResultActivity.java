/*
 * Result screen for a bank card binding. The title reads as adding a card, or as changing one when
 * the type extra is exactly "EditBankCard " with its trailing space. Both back and the action
 * button simply finish the screen.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

/**
 * 等待绑定结果的页面
 */

public class WaitBindCardResultActivity extends SocketBaseActivity {
    Button actionButton;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. The empty default keeps type non-null, so the equals check
        // in initViews works when the key is absent.
        type = getIntent().getExtras().getString("type","");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_result);
        initViews();
    }

    public void back(View view) {
        finish();
    }

    public void goMainActivity(View view) {
        finish();
    }

    @Override
    protected void initViews() {

        TextView title = (TextView)findViewById(R.id.title_text);

        title.setText("添加银行卡");
        if(type.equals("EditBankCard ")){
            title.setText("更换银行卡");
        }
        actionButton = (Button)findViewById(R.id.registerorlogout);
        actionButton.setText("返回我的钱包");
    }
}
