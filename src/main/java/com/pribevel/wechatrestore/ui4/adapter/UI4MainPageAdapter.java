/*
 * Supplies the main screen's ViewPager with a fixed number of pages, each a UI4FeatureFragment
 * built for its position. Its page-change callbacks do nothing.
 */
package com.pribevel.wechatrestore.ui4.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pribevel.wechatrestore.ui4.fragment.UI4FeatureFragment;

/**
 * The main screen's pages: one UI4FeatureFragment per tab.
 */
public class UI4MainPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * The page count, fixed at construction. Each position becomes the fragment's page index,
     * which picks from that fragment's four titles, so the count is at most 4.
     */
    private final int count;

    public UI4MainPageAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps made fragments in the FragmentManager, so this runs only when
        // no fragment exists yet for the position.
        return UI4FeatureFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
