/*
 * Scans for documents, lists them with keyword filtering and selection, and copies the selected
 * files into the recovery directory. initView chooses a finder from the intent extra, registers
 * this activity as its listener and starts the scan. onFileFind feeds batches into the adapter
 * while the loading overlay shows a running count. onFindComplete hides the overlay and records
 * listSize, which every selection prompt reads. Recovery is gated by CacheUtil, copies on a worker
 * thread and ends with a MessageRecoverImageComplete event handled on the main thread, which needs
 * the EventBus registration made in initView and removed in onDestroy.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.app.AlertDialog;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.DocumentFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinDocumentFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui3.adapter.UI3DocumentListAdapter;
import com.pribevel.wechatrestore.ui3.customize.UI3RotateLoading;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UI4DocumentListActivity
        extends BaseActivity
        implements FileFinder.FileFindListener, UI3DocumentListAdapter.DocumentSelectChangedListener
{

    /**
     * Intent extra key. Its value is compared, ignoring case, with this same string, and only a
     * match selects DocumentFinder instead of WeixinDocumentFinder.
     */
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    private RecyclerView rvImageList;
    private View loadingView;
    private EditText etKeyWord;
    private UI3DocumentListAdapter adapter;
    private DocumentFinder documentFinder;
    private TextView tvLoadingCancel;
    private TextView tvLoadingPrompt;
    private UI3RotateLoading rotateLoading;
    private TextView tvLoadingTitle;
    private TextView tvbtnRecoveredImage;
    private CheckBox cbSelectAll;
    private TextView tvSelectPrompt;
    private TextView tvPress;
    private TextView tvRestore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_documentlist;
    }

    @Override
    protected void initView() {
        super.initView();
        // Without this registration, the completion event posted from the copy thread would never
        // reach onImageRecoverComplete.
        EventBus.getDefault().register(this);
        setToolbarTitle("数据检索")
                .setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        etKeyWord = findViewById(R.id.etKeyWord);
        etKeyWord.setActivated(false);
        // setFocusedByDefault exists only from API 26, so older devices skip it and rely on
        // setActivated(false) alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            etKeyWord.setFocusedByDefault(false);
        }
        tvbtnRecoveredImage =  findViewById(R.id.tvbtnRecoveredImage);

        tvLoadingCancel = findViewById(R.id.tv_loading_cancel);
        tvLoadingPrompt = findViewById(R.id.tv_loading_prompt);
        rotateLoading = findViewById(R.id.rotateloading);
        tvLoadingTitle = findViewById(R.id.tv_loading_title);
        rotateLoading.start();
        String title = getResources().getString(R.string.tv_loading_title, "文档");
        tvLoadingTitle.setText(title);
        tvbtnRecoveredImage.setVisibility(View.GONE);

        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        tvPress = findViewById(R.id.tv_press_prompt);
        tvRestore = findViewById(R.id.tv_restore);
        cbSelectAll = findViewById(R.id.cb_select_all);
        // listSize stays 0 until onFindComplete runs. With 12 documents found, checking the box
        // shows 12 total and 12 selected, and unchecking shows 12 and 0.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                adapter.selectAll();
                tvSelectPrompt.setText("共" + listSize + "份 已选" + listSize + "份");
                cbSelectAll.setText("全不选");
            } else {
                adapter.cancelSelectAll();
                tvSelectPrompt.setText("共" + listSize + "份 已选" + 0 + "份");
                cbSelectAll.setText("全选");
            }
        });


        // The overlay's cancel button uses the same exit confirmation as the back key.
        tvLoadingCancel.setOnClickListener(v -> showBackPressed());
        tvRestore.setOnClickListener(v -> onRecoverClick(v));
        tvPress.setText("长按可预览文件");
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UI3DocumentListAdapter(false);
        adapter.setDocumentSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Glide requests resume once the list settles. The fling listener below pauses
                // them, so thumbnail loading is held back during fast flings.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Flings faster than 3000 pixels per second vertically pause loading. Returning
                // false keeps RecyclerView's default fling handling.
                if (Math.abs(velocityY) > 3000){
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });
        findViewById(R.id.ivClearKeyword).setOnClickListener(v->{
            // The keyword is cleared and the adapter is refiltered with an empty keyword.
            etKeyWord.getText().clear();
            adapter.filterFiles("");
        });

        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every change using the field's full current text, not only
                // the changed characters.
                adapter.filterFiles(etKeyWord.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        // With no extras, or any other extra value, the finder is WeixinDocumentFinder with the
        // name "wxdocumentlist".
        if (getIntent().getExtras()!= null){
            String string = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if (EXTRA_SCAN_ALL.equalsIgnoreCase(string)){
                documentFinder = new DocumentFinder("alldocumentlist");
            } else {
                documentFinder = new WeixinDocumentFinder("wxdocumentlist");
            }
        } else {
            documentFinder = new WeixinDocumentFinder("wxdocumentlist");
        }
        // The listener is attached before startFind so the earliest callbacks reach this activity.
        documentFinder.setFileFindListener(this);
        documentFinder.startFind();

        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goUI4RecoveredDocumentActivity(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        documentFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        tvLoadingPrompt.setText("已扫描出"+ totalCount + "个");
    }

    /**
     * Set only in onFindComplete from the final result's size. Every "total" figure in the select
     * prompt comes from it.
     */
    int listSize;
    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addFiles(allImgs);
        rotateLoading.stop();
        loadingView.setVisibility(View.GONE);
        tvbtnRecoveredImage.setVisibility(View.VISIBLE);
        listSize = allImgs.size();
        tvSelectPrompt.setText("共" + listSize + "份" + " 已选0份");
        setToolbarTitle("全部文档");
    }

    @Override
        public void onBackPressed() {
        showBackPressed();
    }

    @Override
    public void onDocumentSelectChanged(boolean isSelected, int index, ExtFile video, int selectCount) {
        tvSelectPrompt.setText("共" + listSize + "份 已选" + selectCount + "份");
    }


    /**
     * Empty marker event. Its type alone routes it to onImageRecoverComplete.
     */
    public class MessageRecoverImageComplete{

    }

    /**
     * Runs on the main thread even though the event is posted from the copy thread, so dialog,
     * toast and view updates are allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data){
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        // If the box was checked, this also fires its listener, which repeats the deselection and
        // resets the label.
        cbSelectAll.setChecked(false);
        tvSelectPrompt.setText("共" + listSize + "份 已选" + 0 + "份");
    }

    /**
     * Order of checks: empty selection gives a toast; free period or paid access proceeds; an
     * already used free trial opens the payment screen; otherwise a first use allows one document.
     */
    public void onRecoverClick(View v) {
        if (adapter.getSelectedFiles().size() == 0){
            showToast("请选择要恢复的文档。");
            return;
        }

        if (CacheUtil.isFreeTime() || CacheUtil.canRecoverFile()){
            // free period or paid access: no restriction
        }else if (!CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_DOCUMENT)){
            goUI4PayActivity(ProductTypeEnum.TYPE_FILE_RECOVER, false);
            return;
        }else if (adapter.getSelectedFiles().size() > 1){
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("非会员第一次使用免费，但是仅限于恢复一份文档，如需恢复多份文档，请购买会员")
                    .setCancelable(false)
                    .setNegativeButton("再看看", (dlg, which) -> {
                            dlg.dismiss();
                        })
                    .setPositiveButton("购买会员", (dlg, which) -> {
                            dlg.dismiss();
                            NavigateUtil.goUI4PayActivity(this, ProductTypeEnum.TYPE_FILE_RECOVER);
                    }).show();
            return;
        } else {
            if (!CacheUtil.isFreeTime()){
                // The free use is recorded before copying starts, so it counts even if a copy
                // later fails.
                CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_DOCUMENT);
            }
        }


        showPgDialog("恢复文档", "正在恢复文档，请稍候...");
        // Copying runs off the main thread. Each file goes to a unique path, then the completion
        // message is posted for the subscriber above.
        ThreadUtil.runOnMulti(() -> {
                Collection<File> selectedImages = adapter.getSelectedFiles();
                for (File f : selectedImages) {
                    String recoveredFilePath = getRecoveredFilePath(f.getAbsolutePath());
                    FileUtil.copyFile(f.getAbsolutePath(),recoveredFilePath);
                }
                postEvent(new MessageRecoverImageComplete());
            });
    }

    /**
     * Splits the name at its last dot, keeping the dot in the extension, then tries the plain
     * name, then base+1, base+2 and so on. If report.pdf and report1.pdf exist, the result is
     * report2.pdf; "notes" becomes notes1, and ".cfg" becomes "1.cfg".
     */
    public String getRecoveredFilePath(String filePath){
        String fileName = new File(filePath).getName();
        String fileNameWithoutExtention = fileName;
        String ext = "";
        int eindex = fileName.lastIndexOf(".");
        if (eindex != -1){
            fileNameWithoutExtention = fileName.substring(0,eindex);
            ext = fileName.substring(eindex);
        }
        String newfileName = fileName;
        String newfilePath = PathUtil.getFileRecoverDir() + File.separator + newfileName;
        int index = 1;
        // The index starts at 1 and stops at Integer.MAX_VALUE.
        for (; new File(newfilePath).exists() && index < Integer.MAX_VALUE; index++) {
            newfileName = fileNameWithoutExtention + index + ext;
            newfilePath = PathUtil.getFileRecoverDir() + File.separator + newfileName;
        }
        return newfilePath;
    }
    public void showBackPressed(){
        // The dialog cannot be cancelled, so the user must choose. Only the positive button
        // finishes the activity; the message warns that coming back requires a fresh scan.
        new AlertDialog.Builder(this)
                .setTitle("退出确认")
                .setMessage("确定要退出吗？ 再次进来需要重新扫描哦")
                .setCancelable(false)
                .setPositiveButton("确定", (dlg, w) -> {
                    dlg.dismiss();
                    finish();
                })
                .setNegativeButton("取消", (dlg, w) -> {
                    dlg.dismiss();
                }).show();
    }
}
