/*
 * Shows the settings menu. All six items share one click handler that branches on the view id to
 * open feedback, about, user settings, the update check, a customer-service call dialog or a
 * logout dialog. Logout finishes MainActivity, overwrites the saved token, opens LoginActivity and
 * closes this screen.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.widget.ImgTextItemView;
import com.jalretor.dialog.MaterialDialog;

public class SettingsActivity extends SocketBaseActivity implements View.OnClickListener{

    ImgTextItemView updateItem;
    ImgTextItemView aboutItem;
    ImgTextItemView feedbackItem;
    ImgTextItemView exitItem;
    ImgTextItemView userSettingItem;
    ImgTextItemView customerServiceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    @Override
    protected void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("");

        customerServiceItem = (ImgTextItemView) findViewById(R.id.customer_service);
        aboutItem = (ImgTextItemView) findViewById(R.id.about);
        updateItem = (ImgTextItemView) findViewById(R.id.update);
        feedbackItem = (ImgTextItemView) findViewById(R.id.feedback);
        userSettingItem = (ImgTextItemView) findViewById(R.id.user_setting);
        exitItem = (ImgTextItemView) findViewById(R.id.exit);
        // All items route to the single onClick below, so a new item needs its own case keyed by
        // its view id.
        customerServiceItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);
        userSettingItem.setOnClickListener(this);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.customer_service:
                final MaterialDialog dialog = new MaterialDialog(SettingsActivity.this, "", "");
                dialog.setPositiveButton("",new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials directly instead of opening the dialer, and Android
                        // allows it only when the app holds the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(""));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("");
                dialog.show();
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.update:
                // The check uses the version check inherited from the base activity, and the true
                // argument is passed only for this menu-triggered check.
                checkAppVersion(true);
                break;
            case R.id.user_setting:
                startActivity(new Intent(this, UserSettingsActivity.class));
                break;
            case R.id.exit:
                final MaterialDialog exitDialog = new MaterialDialog(this, "", "是否退出账号？");
                exitDialog.setPositiveButton("",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        // Finishes MainActivity through the app manager first, so the back key on
                        // the login screen cannot return to it.
                        AppManager.getAppManager().finishActivity(MainActivity.class);
                        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        SharedPreferencesUtil pre = new SharedPreferencesUtil(SettingsActivity.this);
                        // The token is overwritten with the four-letter text null rather than
                        // removed, so code that reads it must compare against that text.
                        pre.setStringContent("token", "null");
                        startActivity(intent);
                        closeActivity(false);
                    }
                });
                exitDialog.setNegativeButton("");
                exitDialog.show();
                break;
            default:
                break;
        }
    }

}
