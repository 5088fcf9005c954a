/*
 * Shows the scan's photos full screen in a ViewPager, one YulanFragment per item of the
 * UnqliteArray held by ImageScanViewModel. The view model comes through ImageInfoFactory, which
 * returns the instance the photo screen already made, so both screens read the same array. A
 * select-box tap comes back through onYulanSelect and goes to selectImageInfo, which sets the
 * item's flag and emits a CLICK with its position. The toolbar title always shows the current page
 * and the total.
 */
package com.selvator.zhaopianhuifu.ui.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.file.pengdeha.R;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.fragment.YulanFragment;
import com.selvator.zhaopianhuifu.viewmodel.ImageScanViewModel;
import com.xsl.unqlite.UnqliteArray;

/**
 * Swipe preview of the scan's photos from EXTRA_IMAGEINFO_POINT on; a photo's select box selects
 * it in the photo screen's grid.
 */
public class RecoverYulanActivity extends BaseActivity implements YulanFragment.OnYulanFragmentListener {

    /**
     * An int extra: the zero-based array index of the first page to show. It defaults to 0.
     */
    public static final String EXTRA_IMAGEINFO_POINT = "EXTRA_IMAGEINFO_POINT";

    private ImageScanViewModel imageScanViewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img_yulan;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        // The factory links this screen to the grid's data; if no shared instance exists, a new
        // one with an empty array is made.
        imageScanViewModel = ViewModelProviders.of(this, new ImageScanViewModel.ImageInfoFactory(ImageRecoverApplication.getInstance()))
                .get(ImageScanViewModel.class);
        // This is the same array object the scan appends to, so getCount reads its current size.
        UnqliteArray imageInfos = imageScanViewModel.getImageInfoData().getValue();
        ViewPager viewPager = findViewById(R.id.viewPager);
        // FragmentStatePagerAdapter keeps only the pages near the current one as fragments and
        // saves the state of the rest, which suits a long scan list.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The array index goes along so that the fragment can report its select box
                // against the same position.
                return YulanFragment.newInstance(imageInfos.get(position), position);
            }

            @Override
            public int getCount() {
                return imageInfos.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based. For example, position 4 of 20 items shows "5/20(张)".
                setToolbarTitle((position + 1) + "/" + imageInfos.size() + "(张)");
            }
        });
        int position = getIntent().getIntExtra(EXTRA_IMAGEINFO_POINT, 0);
        // The jump happens without animation. For position 0 no page-selected call follows, so the
        // next line sets the title directly.
        viewPager.setCurrentItem(position, false);
        setToolbarTitle((position + 1) + "/" + imageInfos.size() + "(张)");
    }

    @Override
    public void onYulanSelect(boolean select, int position) {
        // The shared view model records the choice and emits a CLICK, which the grid screen can
        // observe.
        imageScanViewModel.selectImageInfo(select, position);
    }
}
