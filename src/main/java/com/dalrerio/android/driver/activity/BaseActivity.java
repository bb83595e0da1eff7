/*
 * Common base for the app's screens. On create it keeps the screen on, locks portrait, registers
 * the activity with AppManager, notifies the push agent and logs the class name. Starts made
 * through startActivity or the three-argument startActivityForResult play a right-to-left slide,
 * and finishes play the reverse slide. Pause and resume are reported to MobclickAgent. Subclasses
 * implement initViews and may call loadVersionInfo to fill the version fields.
 */
package com.dalrerio.android.driver.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dalrerio.android.driver.R;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * versionName stays "" and versionCode stays 0 until loadVersionInfo succeeds.
     */
    protected String versionName = "";
    protected int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getAppManager().addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        // Drops the first 29 characters of the class name, e.g.
        // "com.dalrerio.android.driver.activity.AboutActivity" logs ".activity.AboutActivity". A
        // name shorter than 29 characters throws.
        LogUtil.YJJOut("Activity:" + this.getClass().getName().substring(29));
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.anim_in_rirht, R.anim.anim_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.anim_in_rirht, R.anim.anim_out_left);
    }

    @Override
    public void finish() {
        // Routes every finish() through closeActivity, so the activity leaves AppManager's list
        // and the back slide plays.
        closeActivity(true);
    }


    /**
     * Passing false finishes without the closing slide, which CarRegisterAndLogoutActivity uses
     * right after starting its result screen so that screen's enter transition is kept.
     */
    public void closeActivity(boolean hasAnim) {
        AppManager.getAppManager().removeActivity(this);
        super.finish();
        if (hasAnim) {
            // overridePendingTransition applies to the finish just requested, so it has to follow
            // super.finish().
            overridePendingTransition(R.anim.anim_in_left, R.anim.anim_out_right);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Returns the version name, or "" when it is null or empty. Both fields are set as a side
     * effect, so versionCode updates even when the name is empty. If the package lookup throws,
     * the exception is swallowed and the current versionName, initially "", is returned.
     */
    protected String loadVersionInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {

        }
        return versionName;
    }

    protected abstract void initViews();
}
