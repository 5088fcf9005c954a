/*
 * Scans for videos, shows them in a three-column grid and copies the selected ones into the
 * recovered-video folder. The intent extra EXTRA_SCAN_ALL chooses between a general VideoFinder
 * and a WeixinVideoFinder. Both report through onFileFind and onFindComplete, which fill the
 * adapter and, at the end, record listSize and reveal the recovered-videos button. A recover click
 * passes an access check, copies the files inside a ThreadUtil.runOnMulti block and posts a
 * MessageRecoverImageComplete. That event is handled on the main thread to clear the selection.
 * Back and the loading cancel button both go through one exit confirmation.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVideoFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui2.adapter.NewVideoListAdapter;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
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

public class UI4VideoListActivity extends BaseActivity implements FileFinder.FileFindListener, NewVideoListAdapter.VideoSelectChangedListener {

    private RecyclerView rvImageList;
    private NewVideoListAdapter adapter;
    private VideoFinder videoFinder;
    private List<File> tempImgs = new ArrayList<>();
    private View loadingView;
    /**
     * Set only in onFindComplete, so labels built before the scan ends show 0 as the total.
     */
    private int listSize;
    private TextView tvSelectPrompt;
    private CheckBox cbSelectAll;
    private TextView tvPress;
    private TextView tvRestore;
    private TextView tvLoadingPrompt;
    private UI3RotateLoading rotateLoading;
    private TextView tvLoadingTitle;
    private TextView tvLoadingCancel;
    private TextView tvbtnRecoveredImage;
    /**
     * Serves both as the extra's key and as the value that selects the full scan.
     */
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_videolist;
    }

    @Override
    protected void initView() {
        super.initView();
        // Needed for onImageRecoverComplete to receive events; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        setToolbarTitle("数据检索").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        rotateLoading = findViewById(R.id.rotateloading);
        tvLoadingTitle = findViewById(R.id.tv_loading_title);
        tvLoadingCancel = findViewById(R.id.tv_loading_cancel);
        // Spins until onFindComplete stops it.
        rotateLoading.start();
        String title = getResources().getString(R.string.tv_loading_title, "视频");
        tvLoadingTitle.setText(title);

        // Hidden until onFindComplete shows it, although its click listener is set at the end of
        // initView.
        tvbtnRecoveredImage.setVisibility(View.GONE);

        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        tvPress = findViewById(R.id.tv_press_prompt);
        tvRestore = findViewById(R.id.tv_restore);
        cbSelectAll = findViewById(R.id.cb_select_all);
        // Rewrites the label from listSize. For example, with 12 videos, checking gives "共12个
        // 已选12个" and unchecking gives "共12个 已选0个", and the box text flips between 全不选 and 全选.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                adapter.selectAll();
                tvSelectPrompt.setText("共" + listSize + "个 已选" + listSize + "个");
                cbSelectAll.setText("全不选");
            } else {
                adapter.cancelSelectAll();
                tvSelectPrompt.setText("共" + listSize + "个 已选" + 0 + "个");
                cbSelectAll.setText("全选");

            }
        });
        // Cancelling the scan uses the same confirmation as the back key instead of finishing
        // directly.
        tvLoadingCancel.setOnClickListener(v -> {
            showBackPressed();
        });
        tvRestore.setOnClickListener(v -> onRecoverClick(v));
        tvPress.setText("长按可播放视频");

        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new NewVideoListAdapter(false);
        adapter.setVideoSelectChangedListener(this);

        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //当前状态为停止滑动 //继续Glide请求
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (Math.abs(velocityY) > 3000) {//当滑动的绝对速度大于3000
                    //暂停Glide请求
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        // 扫描微信视频
        if(getIntent() != null && getIntent().getExtras() != null) {
            String string = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            // Called on the constant, so a null extra string returns false without throwing.
            if(EXTRA_SCAN_ALL.equalsIgnoreCase(string)) {
                videoFinder = new VideoFinder("allvideolist");
            } else {
                videoFinder = new WeixinVideoFinder("wxvideolist");
            }
        } else {
            videoFinder = new WeixinVideoFinder("wxvideolist");
        }
        videoFinder.setFileFindListener(this);
        // Unlike the recovered-list screens, no directory is passed; each finder decides where to
        // look.
        videoFinder.startFind();

        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goUI4RecoveredVideoActivity(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        videoFinder.destroy();
    }

    @Override
    public void onBackPressed() {
        showBackPressed();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        tvLoadingPrompt.setText("已扫描出" + totalCount + "个");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addFiles(allImgs);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecoveredImage.setVisibility(View.VISIBLE);
        // The total comes from the completion list, and the selection count is reset to 0 in the
        // label.
        listSize = allImgs.size();
        tvSelectPrompt.setText("共" + listSize + "个 已选" + 0 + "个");
        setToolbarTitle("全部视频");
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount) {
        // selectCount comes from the adapter, so this label and the adapter's selection stay in
        // step.
        tvSelectPrompt.setText("共" + listSize + "个 已选" + selectCount + "个");
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread even though the event is posted from the
     * copy block, which lets it touch views and dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        // If the box was checked, this fires the checkbox listener's else branch, which clears the
        // selection again and rewrites the label. The explicit lines below cover the case where it
        // was already unchecked.
        cbSelectAll.setChecked(false);
        tvSelectPrompt.setText("共" + listSize + "个 已选" + 0 + "个");
    }

    public void onRecoverClick(final View v) {
        // An empty selection stops here, before any access check or flag change.
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的视频。");
            return;
        }

        // 判断是否时间内
        if (!CacheUtil.isFreeTime()) {
            // 判断是否可以恢复视频
            if (!CacheUtil.canRecoverVideo()) {
                if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_VIDEO)) {
                    // 跳转到付费界面
                    goUI4PayActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, false);
                    return;
                } else {
                    if (adapter.getSelectedFiles().size() > 1) {
                        new AlertDialog.Builder(this)
                                .setTitle("温馨提示")
                                .setMessage("非会员第一次使用免费，但是仅限于恢复一个视频，如需恢复多个视频，请购买会员")
                                .setCancelable(false)
                                .setNegativeButton("再看看", (dialog, which) -> dialog.dismiss())
                                .setPositiveButton("购买会员", (dialog, which) -> {
                                    dialog.dismiss();
                                    NavigateUtil.goUI4PayActivity(this, ProductTypeEnum.TYPE_VIDEO_RECOVER);
                                }).show();
                        return;
                    }
                    // 标记选项已经使用过
                    CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_VIDEO);
                }
            }
        }

        // 执行文件copy工作
        showPgDialog("恢复视频", "正在恢复视频，请稍候...");
        ThreadUtil.runOnMulti(() -> {
            // 准备工作结束，开始拷贝文件
            Collection<File> selectedImages = adapter.getSelectedFiles();
            for (File f : selectedImages) {
                // Prefixes 32 hex characters from a random UUID with its dashes removed, so
                // same-named files from different folders get different target names.
                String filename = UUID.randomUUID().toString().replace("-", "") + f.getName();
                String recoveredImgpath = PathUtil.getRecoveredVideoDir() + File.separator + filename;
                FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
            }
            // Posted once after the loop, whatever each copyFile did.
            postEvent(new MessageRecoverImageComplete());
        });
    }

    /**
     * Carries no data; subscribers match on the type alone.
     */
    public class MessageRecoverImageComplete {

    }


    /**
     * setCancelable(false) means only the buttons close the dialog; confirming finishes the
     * activity and drops the scan results.
     */
    public void showBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("退出确认")
                .setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
