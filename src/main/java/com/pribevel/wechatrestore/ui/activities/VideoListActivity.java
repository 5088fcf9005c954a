/*
 * Lists videos found by a file scan in a three-column grid and copies the ones the user selects
 * into the recovered-video directory. initView picks a finder from the launch intent, registers
 * with EventBus and starts the scan. The finder reports batches through onFileFind and the final
 * set through onFindComplete, and both feed the adapter and the toolbar count. onRecoverClick
 * checks the user's entitlement and copies the files inside a runnable given to
 * ThreadUtil.runOnMulti. It then posts MessageRecoverImageComplete, and the main-thread subscriber
 * closes the progress dialog and resets the selection.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVideoFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListActivity extends BaseActivity implements FileFinder.FileFindListener,
                                                                   VideoListAdapter.VideoSelectChangedListener {
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    private View loadingView;
    private RecyclerView rvImageList;
    private TextView tvSelectCount, tvbtnSelectAll, tvbtnRecover, tvbtnRecoveredImage;
    private VideoListAdapter adapter;
    /**
     * Assigned on every path through initView, so onDestroy can call destroy on it without a null
     * check.
     */
    private VideoFinder videoFinder;
    private List<File> tempImgs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videolist;
    }

    @Override
    protected void initView() {
        super.initView();
        // Paired with the unregister in onDestroy; registration is what lets
        // onImageRecoverComplete receive the completion message.
        EventBus.getDefault().register(this);
        setToolbarTitle("加载中(0)").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VideoListAdapter(false);
        adapter.setVideoSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        // Glide loading is paused on fast flings and resumed here once scrolling stops, so
        // thumbnails load while the grid is at rest.
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Only vertical flings faster than 3000 pixels per second pause loading; returning
                // false leaves the fling itself to the RecyclerView.
                if(Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        // Scan-all mode is chosen only when the extra holds the key's own text, compared ignoring
        // case; no extras, a missing key (null) or any other value falls back to the WeChat-only
        // finder.
        if(getIntent() != null && getIntent().getExtras() != null) {
            String string = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if(EXTRA_SCAN_ALL.equalsIgnoreCase(string)) {
                videoFinder = new VideoFinder("allvideolist");
            }
            else {
                videoFinder = new WeixinVideoFinder("wxvideolist");

            }
        }
        else {
            videoFinder = new WeixinVideoFinder("wxvideolist");
        }
        videoFinder.setFileFindListener(this);
        videoFinder.startFind();
        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredVideoActivity(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        videoFinder.destroy();
    }

    @Override
    public void onBackPressed() {
        // Not cancelable, so only the buttons close it, and the activity finishes only on confirm,
        // because leaving discards the scan results.
        new AlertDialog.Builder(this)
                .setTitle("退出确认")
                .setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false)
                .setPositiveButton("确定", (dlg,w)->{dlg.dismiss();finish();})
                .setNegativeButton("取消", (dlg,w)->{dlg.dismiss();})
                .show();

    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        // Each batch goes to the adapter as it arrives, while the toolbar shows the running total
        // reported by the finder.
        adapter.addFiles(list);
        setToolbarTitle("加载中(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addFiles(allImgs);
        loadingView.setVisibility(View.GONE);
        setToolbarTitle("全部视频(" + allImgs.size() + "个)");
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount +"个");
    }

    public void onSelectAllClick(View v) {
        // The button's own label is the toggle state: while it shows the select-all text, a press
        // selects everything and switches the label; otherwise it clears the selection and
        // switches back.
        if(tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        }
        else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    /**
     * Empty marker type; only its class matters, because it routes the completion event to
     * onImageRecoverComplete.
     */
    public class MessageRecoverImageComplete {}

    /**
     * Runs on the main thread, so the dialog, toast and views can be touched even though the event
     * comes from the copy task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        tvbtnSelectAll.setText("全选");
        tvSelectCount.setText("已选择" + 0 +"个");
    }

    public void onRecoverClick(View v) {
        if(adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的视频。");
            return;
        }
        // Three cases: a free period or a purchased video right lets any number of files through;
        // the first unpaid use allows exactly one file; after that the purchase screen opens and
        // nothing is copied.
        if(CacheUtil.isFreeTime() || CacheUtil.canRecoverVideo()) {
            // recovery allowed without restriction
        }
        else if(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_VIDEO)) {
            // With two or more files on the free first use, a dialog offers the purchase and
            // nothing is marked used, so the free use stays available.
            if(adapter.getSelectedFiles().size() > 1) {
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("非会员第一次使用免费，但是仅限于恢复一个视频，如需恢复多个视频，请购买会员")
                        .setCancelable(false)
                        .setNegativeButton("再看看", (dlg, which) -> {dlg.dismiss();})
                        .setPositiveButton("购买会员", (dlg, which) -> {
                            dlg.dismiss();
                            NavigateUtil.goBuyProductActivity(this, ProductTypeEnum.TYPE_VIDEO_RECOVER);

                        })
                        .show();

                return;
            }
            else {
                // Marked before copying starts, so the free use is spent once recovery begins.
                CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_VIDEO);
            }
        }
        else {
            goBuyProductActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, false);
            return;
        }
        showPgDialog("恢复视频", "正在恢复视频，请稍候...");
        ThreadUtil.runOnMulti(()-> {
            Collection<File> selectedImages = adapter.getSelectedFiles();
            for(File f : selectedImages) {
                // The UUID with its dashes stripped (32 hex characters) is prefixed to the
                // original name, e.g. clip.mp4 becomes <32 hex>clip.mp4, so recovering the same
                // file twice gives two distinct copies.
                String filename = UUID.randomUUID().toString().replace("-", "") + f.getName();
                String recoveredImgpath = PathUtil.getRecoveredVideoDir() + File.separator + filename;
                FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
            }
            // Posted once after the whole loop, not once per file.
            postEvent(new MessageRecoverImageComplete());
        });

    }

}
