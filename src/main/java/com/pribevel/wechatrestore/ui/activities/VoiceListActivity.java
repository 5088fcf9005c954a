/*
 * Lists voice files found by a file scan in a four-column grid and plays them through a player it
 * shares with the adapter. It saves the files the user selects into the recovered-voice directory.
 * initView picks a finder from the launch intent and starts it, and the finder feeds the adapter
 * through onFileFind and onFindComplete. onRecoverClick checks the user's entitlement, then saves
 * the files inside a runnable given to ThreadUtil.runOnMulti and posts MessageRecoverImageComplete
 * to the main-thread subscriber. AMR files from the WeChat cache are converted to MP3 through a
 * per-file cache of results, and other files are copied unchanged.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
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

public class VoiceListActivity extends BaseActivity implements FileFinder.FileFindListener,
                                                               VoiceListAdapter.ImageSelectChangedListener {
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    private View loadingView;
    private RecyclerView rvImageList;
    private TextView tvSelectCount, tvbtnSelectAll, tvbtnRecover, tvbtnRecoveredImage;
    private VoiceListAdapter adapter;
    private VoiceFinder voiceFinder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicelist;
    }
    /**
     * One player instance is handed to the adapter, so the activity can stop whatever is playing
     * when it pauses.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();
    @Override
    protected void initView() {
        super.initView();
        // Paired with the unregister in onDestroy; without it onImageRecoverComplete would never
        // receive the completion message.
        EventBus.getDefault().register(this);
        setToolbarTitle("加载中(0个)").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new VoiceListAdapter(this,false, mp3Palyer);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        // Glide requests resume only once scrolling comes to rest; the fling listener below pauses
        // them.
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
                // Only vertical flings faster than 4000 pixels per second pause loading; returning
                // false still lets the RecyclerView perform the fling.
                if(Math.abs(velocityY) > 4000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        // Scan-all mode needs the extra to hold the key's own text, ignoring case; no extras, a
        // missing key (null) or any other value gives the WeChat-only finder.
        if(getIntent() != null && getIntent().getExtras() != null) {
            String string = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if(EXTRA_SCAN_ALL.equalsIgnoreCase(string)) {
                voiceFinder = new VoiceFinder("allvoicelist");
            }
            else {
                voiceFinder = new WeixinVoiceFinder("wxviocelist");
            }
        }
        else {
            voiceFinder = new WeixinVoiceFinder("wxviocelist");
        }
        voiceFinder.setFileFindListener(this);
        voiceFinder.startFind();
        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredVoiceActivity(this));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        voiceFinder.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shared player so audio does not keep playing once the activity leaves the
        // foreground.
        mp3Palyer.stop();
    }

    @Override
    public void onBackPressed() {
        // Not cancelable, so only the buttons close it; finish runs only on confirm, since leaving
        // discards the scan.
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
        // Each batch is appended as it arrives, and the toolbar shows the finder's running total.
        adapter.addVoices(list);
        setToolbarTitle("加载中(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addVoices(allImgs);
        loadingView.setVisibility(View.GONE);
        setToolbarTitle("所有语音(" + allImgs.size() + "个)");
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount +"张");
    }

    public void onSelectAllClick(View v) {
        // The button's label doubles as the toggle state: the select-all text means select
        // everything and relabel, and anything else means clear the selection and relabel back.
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
     * Empty marker whose class alone routes the completion event to onImageRecoverComplete.
     */
    public class MessageRecoverImageComplete {}

    /**
     * Delivered on the main thread, so UI updates are allowed even though the event comes from the
     * copy task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        tvbtnSelectAll.setText("全选");
        tvSelectCount.setText("已选择" + 0 +"张");
    }

    public void onRecoverClick(View v) {
        if(adapter.getSelectedImages().size() == 0) {
            showToast("请选择要恢复的语音。");
            return;
        }

        // A free period or a purchased voice right allows any count; the first unpaid use allows
        // exactly one file; otherwise the purchase screen opens and nothing is saved.
        if(CacheUtil.isFreeTime() || CacheUtil.canRecoverVoice()) {
            // recovery allowed without restriction
        }
        else if (CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_AUDIO)) {
            // More than one file on the free first use shows a purchase offer and leaves the
            // function unmarked, so the free use is kept.
            if(adapter.getSelectedImages().size() > 1) {
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("非会员第一次使用免费，但是仅限于恢复一个视频，如需恢复多个视频，请购买会员")
                        .setCancelable(false)
                        .setNegativeButton("再看看", (dlg, which) -> {dlg.dismiss();})
                        .setPositiveButton("购买会员", (dlg, which) -> {
                            dlg.dismiss();
                            NavigateUtil.goBuyProductActivity(this, ProductTypeEnum.TYPE_VOICE_RECOVER);

                        })
                        .show();

                return;
            }
            else {
                // Recorded before saving starts, so the free use is spent as soon as recovery
                // begins.
                CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_AUDIO);
            }
        }
        else {
            goBuyProductActivity(ProductTypeEnum.TYPE_VOICE_RECOVER, false);
            return;
        }

        showPgDialog("恢复语音", "正在恢复语音，请稍候...");
        ThreadUtil.runOnMulti(()-> {
            Collection<File> selectedImages = adapter.getSelectedImages();
            for(File f : selectedImages) {
                // Every selected item must be an ExtFile; any other File here would make the cast
                // throw.
                ExtFile extFile = (ExtFile) f;
                // Conversion needs an extension (held with its leading dot) of .amr and a path
                // under the WeChat cache directory, both checked case-insensitively; e.g. an .AMR
                // file elsewhere takes the plain-copy branch.
                if(".amr".equalsIgnoreCase(extFile.getExtension())
                        && f.getAbsolutePath().toLowerCase().startsWith(WxUtil.getWxCacheDir().toLowerCase())) {

                    //处理语音转换
                    String filename = UUID.randomUUID().toString().replace("-", "") + ".mp3";
                    String recoveredImgpath = PathUtil.getRecoveredVoiceDir() + File.separator + filename;


                    // Converted output is cached by name plus byte length, e.g. msg.amr of 4096
                    // bytes maps to msg.amr4096.mp3, so a repeat recovery skips conversion and a
                    // same-named file of another size gets its own entry.
                    String mp3File = PathUtil.getVoiceFileUnzipDir() + File.separator + f.getName() + f.length() + ".mp3";
                    if(!new File(mp3File).exists()) {
                        // One fixed scratch PCM path serves every conversion and is deleted before
                        // each JNI.convert call, which receives the source path, the cached MP3
                        // path and this scratch path in that order.
                        String tempPCM = PathUtil.getVoiceFileUnzipDir() + File.separator + "aaa.pcm";
                        new File(tempPCM).delete();
                        JNI.convert(f.getAbsolutePath(), mp3File, tempPCM);
                        // Both branches copy the cached MP3 out under a fresh UUID name, so the
                        // cached file stays in place for reuse.
                        FileUtil.copyFile(mp3File, recoveredImgpath);

                    }
                    else {
                        FileUtil.copyFile(mp3File, recoveredImgpath);
                    }

                }
                else {
                    //其他语音直接复制
                    String filename = UUID.randomUUID().toString().replace("-", "") + extFile.getExtension();
                    // Only the extension follows the UUID, so the original base name is not
                    // carried into the recovered file.
                    String recoveredImgpath = PathUtil.getRecoveredVoiceDir() + File.separator + filename;
                    FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
                }
            }
            // Posted once after the whole loop, not once per file.
            postEvent(new MessageRecoverImageComplete());
        });

    }


}
