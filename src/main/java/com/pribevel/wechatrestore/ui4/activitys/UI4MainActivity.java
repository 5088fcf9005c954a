/*
 * Sets up the main screen: a paging container gets a page adapter built with a count of 4, and a
 * tab indicator is bound to that pager and starts on the first tab. switchFragment lets other code
 * change the selected tab by index.
 */
package com.pribevel.wechatrestore.ui4.activitys;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.customize.NoScrollViewPager;
import com.pribevel.wechatrestore.customize.alphatabs.AlphaTabsIndicator;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui4.adapter.UI4MainPageAdapter;

public class UI4MainActivity extends BaseActivity {

    private NoScrollViewPager mViewPager;
    private AlphaTabsIndicator alphaIndicator;
    @Override
    protected void initView() {
        super.initView();
        mViewPager = findViewById(R.id.mViewPager);
        alphaIndicator = findViewById(R.id.alphaIndicator);
        UI4MainPageAdapter mainAdapter = new UI4MainPageAdapter(getSupportFragmentManager(), 4);
        mViewPager.setAdapter(mainAdapter);
        // The same adapter is registered as a page change listener, so it is told of page switches
        // as well as supplying the pages.
        mViewPager.addOnPageChangeListener(mainAdapter);
        alphaIndicator.setViewPager(mViewPager);
        alphaIndicator.setTabCurrenItem(0);

    }

    public void switchFragment(int num){
        alphaIndicator.setTabCurrenItem(num);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_main;
    }

}
