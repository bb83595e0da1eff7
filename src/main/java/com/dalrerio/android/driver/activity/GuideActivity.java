/*
 * Shows the activity_guide layout and has no views to wire up, so initViews is left empty.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;

import com.dalrerio.android.driver.R;

public class GuideActivity extends SocketBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initViews() {

    }
}
