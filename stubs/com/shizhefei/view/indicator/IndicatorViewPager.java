package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the indicator's pager binding: the adapter's tab views fill the indicator and its
 * fragments the pager; tapping a tab shows its page, and turning a page selects its tab.
 */
public class IndicatorViewPager {

    private final a indicator;
    private final ViewPager pager;

    public IndicatorViewPager(a indicator, ViewPager pager) {
        this.indicator = indicator;
        this.pager = pager;
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                IndicatorViewPager.this.indicator.select(position);
            }
        });
    }

    /**
     * Only fragment pages are supported here. The library's IndicatorViewPager also takes adapters
     * that supply plain views for the pages.
     */
    public void setAdapter(final IndicatorFragmentPagerAdapter adapter) {
        pager.setAdapter(adapter.pages);
        indicator.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getViewForTab(i, null, indicator);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            indicator.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        indicator.select(pager.getCurrentItem());
    }

    public abstract static class IndicatorFragmentPagerAdapter {

        final FragmentPagerAdapter pages;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pages = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);
    }
}
