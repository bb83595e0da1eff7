/*
 * Runs a two-page bank card flow, BindCardFragment followed by BindCardSendVerificationFragment,
 * in a pager with swiping off whose page is changed through setPage. The "type" extra replaces
 * bindType, and bindType and bindParams are public fields on the activity. Both the toolbar back
 * button and the hardware back key return from page 1 to page 0 before the activity finishes.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.fragment.BindCardFragment;
import com.dalrerio.android.driver.fragment.BindCardSendVerificationFragment;
import com.dalrerio.android.driver.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BindCardActivity extends SocketBaseActivity {
    CustomViewPager viewPager;
    public String bindType = "bindBankCard";

    List<Fragment> fragments = new ArrayList<>();

    public JSONObject bindParams;
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);
        // Callers must pass a "type" extra; without the bundle or the key there is no string for
        // the equals check in initViews.
        bindType = getIntent().getExtras().getString("type");
        initViews();
    }

    @Override
    protected void initViews() {
        TextView topTitleBarText = (TextView) findViewById(R.id.title_text);
        topTitleBarText.setText(R.string.bind_card);
        // Compared literally, including the trailing space; any other type keeps the bind_card
        // title.
        if (bindType.equals("EditBankCard ")){
            topTitleBarText.setText("更换银行卡");
        }
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        BindCardFragment infoFragment = new BindCardFragment();
        fragments.add(infoFragment);
        BindCardSendVerificationFragment verificationFragment = new BindCardSendVerificationFragment();
        fragments.add(verificationFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    public void back(View v) {
        backOrExit();
    }

    public void setPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Consuming the back key by returning true stops the default finish, so backOrExit decides
     * between stepping back a page and closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backOrExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void backOrExit() {
        // Page 1 is the verification step, which steps back to the card page instead of closing.
        if (viewPager.getCurrentItem() == 1) {
            setPage(0);
        } else {
            finish();
        }
    }
}
