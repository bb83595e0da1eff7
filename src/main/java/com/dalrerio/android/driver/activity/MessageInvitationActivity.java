/*
 * Shows the share page from ServerUrls in a JavaScript-enabled WebView, with a determinate
 * progress bar that follows page loading and hides itself at 100. Every URL the WebView requests
 * is logged, and the activity finishes when a requested URL equals a fixed literal.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.jalretor.views.ProgressBarDeterminate;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ServerUrls;

public class MessageInvitationActivity extends SocketBaseActivity {

    WebView webView;
    ProgressBarDeterminate progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_invitation);


        initViews();

        WebSettings settings = webView.getSettings();
        // 设置让网页自适应屏幕宽度
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is made visible on each update, so a later page load shows it again
                // after an earlier load hid it at 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtil.YJJOut("URL:" + url);
                if (url.equals("")) {
                    finish();
                }
                // The super call does not replace the response, so every request still loads
                // normally; this override only observes URLs.
                return super.shouldInterceptRequest(view, url);
            }
        });

        webView.loadUrl(ServerUrls.getShareUrl());
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview);

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("");
        progressBar = (ProgressBarDeterminate) findViewById(R.id.progressBarDeterminate);
        // A max of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
    }

}
