/*
 * Entry screen for violation lookups. After setting the title, its only job is to route:
 * goQueryPage opens ViolationOfLawsEditActivity, goHignPage opens
 * ViolationOfLawsHignProjectActivity, and back closes the screen. No data is loaded here.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

/**
 * 违章查询
 */

public class ViolationOfLawsActivity extends SocketBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_of_laws);
        initViews();
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.title_text)).setText("违章查询");
    }

    public void back(View view) {
        finish();
    }



    public void goQueryPage(View view)
    {
        startActivity(new Intent(this,ViolationOfLawsEditActivity.class));
    }

    public void goHignPage(View view)
    {
        startActivity(new Intent(this,ViolationOfLawsHignProjectActivity.class));
    }

}
