/*
 * Shows an about screen whose body text is built from the app name, the version name and the build
 * code that the base class reads from the package. The back handler finishes the screen with the
 * base class's closing slide.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

public class AboutActivity extends SocketBaseActivity {

    String aboutText;
    TextView contentText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must run before initViews, which concatenates versionName and versionCode; otherwise
        // they would show as "" and 0.
        loadVersionInfo();
        initViews();
    }

    @Override
    protected void initViews() {
        TextView topTitleBarText = (TextView) findViewById(R.id.title_text);
        topTitleBarText.setText("关于摇摇行");
        contentText=(TextView)findViewById(R.id.con);
        aboutText=getResources().getString(R.string.app_name)+versionName+"\n\nBuild:"+versionCode+"\n\n的士出行 摇摇行";
        SpannableString s=new SpannableString(aboutText);
        contentText.append(s);
        contentText.setMovementMethod(new LinkMovementMethod());
    }
    public void back(View v) {
        finish();
    }

}
