/*
 * Settings screen with one checkbox stored under ImageScanViewModel.KEY_SKIP_SMALL in the
 * img_recover_config preferences. Each change is saved and a RefreshImageEvent is posted on
 * EventBus so that subscribers can scan again.
 */
package com.pribevel.wechatrestore.ui4.activitys.zhaopian;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui3.event.RefreshImageEvent;
import com.selvator.zhaopianhuifu.viewmodel.ImageScanViewModel;

/**
 * The image scan setting: skip images under 10 KB. A change makes the photo screen scan again.
 */
public class UI4ImageSettingActivit extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_image_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("扫描设置").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        SharedPreferences sp = getSharedPreferences("img_recover_config", Context.MODE_PRIVATE);
        CheckBox skipSmall = findViewById(R.id.cb_skip_small);
        // Defaults to false, so small images are included until the box is ticked; the listener is
        // attached after this, so restoring the saved value posts no event.
        skipSmall.setChecked(sp.getBoolean(ImageScanViewModel.KEY_SKIP_SMALL, false));
        skipSmall.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so a rescan started by the event reads the new value.
            sp.edit().putBoolean(ImageScanViewModel.KEY_SKIP_SMALL, isChecked).apply();
            postEvent(new RefreshImageEvent());
        });
    }
}
