/*
 * Shows the service terms page. onCreate inflates the layout, then initViews sets the title and
 * loads the address from ServerUrls.getCriterionUrl into the layout's WebView. initViews has to
 * run after setContentView because findViewById needs the inflated layout. back closes the screen.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ServerUrls;

/**
 * 服务协议
 */

public class TermsServiceActivity extends SocketBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_service);
        initViews();
    }

    @Override
    protected void initViews() {
       ((TextView)findViewById(R.id.title_text)).setText("服务条款");
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(ServerUrls.getCriterionUrl());
    }

    public void back(View view) {
        finish();
    }
}
