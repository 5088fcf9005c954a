/*
 * Scans storage for voice files, shows them in a four-column selectable grid, and restores the
 * chosen files into the recovered-voice directory. initView builds the views, picks a finder from
 * the launching intent and starts it. The finder then calls back into onFileFind with batches and
 * into onFindComplete with the full result, which fills the adapter and the counters.
 * onRecoverClick checks the user's entitlement, then copies or converts the selection on a worker
 * thread. It posts MessageRecoverImageComplete, which EventBus delivers to onImageRecoverComplete
 * on the main thread to reset the selection.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.silk.JNI;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVoiceFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫描语音列表
 */
public class UI4VoiceListActivity extends BaseActivity implements FileFinder.FileFindListener,
        VoiceListAdapter.ImageSelectChangedListener {

    /**
     * Intent extra key. If its string value equals the key itself, ignoring case, the activity
     * uses a VoiceFinder over "allvoicelist". Any other value, or no extras at all, selects
     * WeixinVoiceFinder.
     */
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";

    /**
     * Created once in initView and destroyed in onDestroy, so every path through initView must
     * assign it.
     */
    private VoiceFinder voiceFinder;
    private VoiceListAdapter adapter;
    private RecyclerView rvImageList;
    private TextView tvLoadingPrompt;
    private UI3RotateLoading rotateLoading;
    private TextView tvLoadingTitle;
    private TextView tvLoadingCancel;
    private View loadingView;
    private TextView tvSelectPrompt;
    private TextView tvRestore;
    private TextView tvPress;
    private CheckBox cbSelectAll;
    /**
     * Total item count. It is set only in onFindComplete, so any count prompt shown before the
     * scan finishes reports a total of 0.
     */
    private int listSize;
    /**
     * The same player instance is handed to the adapter for long-press playback, and it is stopped
     * in onPause.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();
    private TextView tvbtnRecoveredImage;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_voicelist;
    }


    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);
        setToolbarTitle("数据检索").setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        rotateLoading = findViewById(R.id.rotateloading);
        tvLoadingTitle = findViewById(R.id.tv_loading_title);
        tvLoadingCancel = findViewById(R.id.tv_loading_cancel);
        rotateLoading.start();
        // Fills the loading-title format resource with the media word for voice.
        String title = getResources().getString(R.string.tv_loading_title, "语音");
        tvLoadingTitle.setText(title);
        tvLoadingCancel.setOnClickListener(v -> showBackPressed());
        tvbtnRecoveredImage.setVisibility(View.GONE);
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        tvPress = findViewById(R.id.tv_press_prompt);
        tvRestore = findViewById(R.id.tv_restore);
        cbSelectAll = findViewById(R.id.cb_select_all);
        // Checking selects every item and reports listSize as selected; unchecking clears the
        // selection. setChecked(false) in onImageRecoverComplete fires this branch too, but only
        // when the box was checked.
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
        tvRestore.setOnClickListener(v -> {
            onRecoverClick(v);
        });
        tvPress.setText("长按可播放语音");
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new VoiceListAdapter(this, false, this.mp3Palyer);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        // Works with the fling listener below: fast flings pause image loads, and reaching the
        // idle state resumes them.
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Paused loads resume once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Only vertical flings faster than 4000 px/s pause loading; for example, velocityY
                // -5000 gives an absolute value of 5000, which pauses. Returning false leaves the
                // fling itself to RecyclerView.
                if (Math.abs(velocityY) > 4000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        if (getIntent() != null && getIntent().getExtras() != null) {
            String string = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if (EXTRA_SCAN_ALL.equalsIgnoreCase(string)) {
                voiceFinder = new VoiceFinder("allvoicelist");
            } else {
                voiceFinder = new WeixinVoiceFinder("wxviocelist");
            }

        } else {
            voiceFinder = new WeixinVoiceFinder("wxviocelist");
        }
        voiceFinder.setFileFindListener(this);
        // Results arrive through the FileFindListener callbacks registered on the line above, so
        // the listener must be set before starting.
        voiceFinder.startFind();
        tvbtnRecoveredImage.setOnClickListener(v -> {
            NavigateUtil.goUI4RecoveredVoiceActivity(UI4VoiceListActivity.this);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so a restore finishing after the activity is gone is not
        // delivered to it.
        EventBus.getDefault().unregister(this);
        voiceFinder.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the activity leaves the foreground.
        mp3Palyer.stop();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the confirmation dialog instead of finishing directly.
        showBackPressed();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        // Appends each batch to the grid as it arrives; totalCount is only shown as progress text.
        adapter.addVoices(list);
        tvLoadingPrompt.setText("已扫描出" + totalCount + "个");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        // Hides the loading overlay, shows the recovered-files button and fixes listSize from the
        // final array.
        adapter.addVoices(allImgs);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecoveredImage.setVisibility(View.VISIBLE);
        listSize = allImgs.size();
        tvSelectPrompt.setText("共" + listSize + "个 已选" + 0 + "个");
        setToolbarTitle("全部音频");
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {
        // Uses the adapter's own selectCount rather than counting here.
        tvSelectPrompt.setText("共" + listSize + "个 已选" + selectCount + "个");
    }

    /**
     * Posted from the worker thread in onRecoverClick; MAIN thread mode lets it touch the dialog
     * and views safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        cbSelectAll.setChecked(false);
        tvSelectPrompt.setText("共" + listSize + "个 已选" + 0 + "个");
    }

    /**
     * Empty marker type used only as the EventBus payload for a finished restore.
     */
    public class MessageRecoverImageComplete {

    }

    //恢复
    public void onRecoverClick(View v) {
        // With an empty selection the user gets a toast and nothing runs.
        if (adapter.getSelectedImages().size() == 0) {
            showToast("请选择要恢复的语音。");
            return;
        }
        //不是vip并且不是免费时间
        if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverVoice()) {
            //不是第一次使用则去购买
            if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_AUDIO)) {
                // Reached only when it is not free time and voice recovery is not allowed. After
                // the free first use is spent, this goes straight to the payment screen.
                goUI4PayActivity(ProductTypeEnum.TYPE_VOICE_RECOVER, false);
                return;
            }

            // The free first use covers a single file. Selecting more shows a purchase prompt and
            // returns without marking the function used, so the free use is kept.
            if (adapter.getSelectedImages().size() > 1) {
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("非会员第一次使用免费，但是仅限于恢复一个视频，如需恢复多个视频，请购买会员")
                        .setCancelable(false)
                        .setNegativeButton("再看看", (dlg, which) -> {
                            dlg.dismiss();
                        }).setPositiveButton("购买会员", (dlg, which) -> {
                    dlg.dismiss();
                    NavigateUtil.goUI4PayActivity(UI4VoiceListActivity.this, ProductTypeEnum.TYPE_VOICE_RECOVER);
                }).show();
                return;
            }

            // Marks the free use consumed before the work starts, once the single-file check has
            // passed.
            CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_AUDIO);
        }
        // Dismissed in onImageRecoverComplete.
        showPgDialog("恢复语音", "正在恢复语音，请稍候...");
        // The selection is read on the worker thread, and each file is processed in order.
        ThreadUtil.runOnMulti(() -> {
            Collection<File> selectedImages = adapter.getSelectedImages();
            for (File f : selectedImages) {
                ExtFile file = (ExtFile) f;
                // .amr files under the cache directory are converted to mp3. Both paths are
                // lowercased, so case differences in the prefix do not matter.
                if (".amr".equalsIgnoreCase(file.getExtension()) && f.getAbsolutePath().toLowerCase().startsWith(WxUtil.getWxCacheDir().toLowerCase())) {
                    // A dash-free random UUID gives each restored copy its own name, so restoring
                    // the same file twice never overwrites.
                    String filename = UUID.randomUUID().toString().replace("-", "") + ".mp3";
                    String recoveredImgpath = PathUtil.getRecoveredVoiceDir() + File.separator + filename;
                    // Converted output is cached by name plus byte length; for example, msg.amr of
                    // 3200 bytes maps to msg.amr3200.mp3. An existing cache file skips conversion
                    // and is copied directly.
                    String mp3File = PathUtil.getVoiceFileUnzipDir() + File.separator + f.getName() + f.length() + ".mp3";
                    File mp3FileObj = new File(mp3File);
                    if (!mp3FileObj.exists()) {
                        //删除旧的临时pcm文件后转换
                        String tempPCM = PathUtil.getVoiceFileUnzipDir() + File.separator + "aaa.pcm";
                        // The same temporary path is reused for every conversion in this loop.
                        new File(tempPCM).delete();
                        // Called with the source path, the mp3 target and the temporary path.
                        JNI.convert(f.getAbsolutePath(), mp3File, tempPCM);
                        FileUtil.copyFile(mp3File, recoveredImgpath);
                    } else {
                        FileUtil.copyFile(mp3File, recoveredImgpath);
                    }
                } else {
                    // getExtension is compared against ".amr", so it includes the leading dot and
                    // can be appended directly.
                    String filename = UUID.randomUUID().toString().replace("-", "") + file.getExtension();
                    String recoveredImgpath = PathUtil.getRecoveredVoiceDir() + File.separator + filename;
                    FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
                }
            }
            // Sent once, after every selected file has been handled.
            postEvent(new MessageRecoverImageComplete());
        });
    }


    public void showBackPressed() {
        // Not cancelable, so one of the two buttons must be pressed; confirming finishes the
        // activity, and the scan must run again next time.
        new AlertDialog.Builder(this).setTitle("退出确认").setMessage("确定要退出吗？ 再次进来需要重新扫描哦").setCancelable(false)
                .setPositiveButton("确定", (dlg, which) -> {
                    dlg.dismiss();
                    finish();
                }).setNegativeButton("取消", (dlg, which) -> {
            dlg.dismiss();
        }).show();
    }

}
