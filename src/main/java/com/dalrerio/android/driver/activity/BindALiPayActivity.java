/*
 * Hosts a two-step Alipay binding flow in a pager that cannot be swiped: page 0 is
 * ALiPayInfoFragment and page 1 is AliPayVerificationFragment. An intent extra "type" equal to "S"
 * opens directly on page 1. The "alipay_type" extra seeds the account string exposed through
 * getAlipayAccount and setAlipayAccount.
 */
package com.dalrerio.android.driver.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.fragment.ALiPayInfoFragment;
import com.dalrerio.android.driver.fragment.AliPayVerificationFragment;
import com.dalrerio.android.driver.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class BindALiPayActivity extends SocketBaseActivity {

    List<Fragment> fragments = new ArrayList<>();
    CustomViewPager viewPager;

    String alipayAccount;

    /**
     * The adapter serves pages straight from the fragments list, so the list must be filled before
     * setAdapter in initViews.
     */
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
        setContentView(R.layout.activity_bind_ali_pay);
        // Runs before the extras are read, because setCurrentItem needs the pager and its adapter
        // in place.
        initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String item = bundle.getString("type", null);
            // The isEmpty check covers both a missing and an empty extra before the comparison.
            if (!TextUtils.isEmpty(item) && item.equals("S")) {
                viewPager.setCurrentItem(1);
            }
            // alipayAccount stays null unless this extra or setAlipayAccount supplies it.
            alipayAccount = bundle.getString("alipay_type", null);
        }


    }

    @Override
    protected void initViews() {
        TextView topTitleBarText = (TextView) findViewById(R.id.title_text);
        topTitleBarText.setText("添加支付宝");
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With swiping off, pages change only through code such as setCurrentItem.
        viewPager.setPagingEnabled(false);
        ALiPayInfoFragment infoFragment = new ALiPayInfoFragment();
        fragments.add(infoFragment);
        AliPayVerificationFragment verificationFragment = new AliPayVerificationFragment();
        fragments.add(verificationFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    public void back(View v) {
        finish();
    }



    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }
}
