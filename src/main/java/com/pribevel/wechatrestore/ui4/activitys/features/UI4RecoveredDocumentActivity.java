/*
 * Recovered-documents screen: it reuses the recovered-videos layout and fills a
 * UI3DocumentListAdapter in recovered mode from a DocumentFinder scan of the recovered file
 * directory. Finds arrive on the main thread, and each one refreshes the list and the count.
 * Completion hides the spinner, and onDestroy stops the scan so no callback reaches a closed
 * screen.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.DocumentFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui3.adapter.UI3DocumentListAdapter;
import com.pribevel.wechatrestore.utils.StatusBarUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

/**
 * Lists the documents already copied into the recovered-document directory.
 */
public class UI4RecoveredDocumentActivity extends BaseActivity implements FileFinder.FileFindListener {

    private UI3DocumentListAdapter adapter;
    private DocumentFinder documentFinder;
    private View loadingView;
    private TextView tvSelectPrompt;

    @Override
    protected int getLayoutId() {
        // Shares the recovered-videos layout, so every id looked up below must exist in it.
        return R.layout.activity_ui4_recovered_videos;
    }

    @Override
    protected void initView() {
        super.initView();
        // A white status bar, with dark icons from the light-status-bar flag, matches the white
        // toolbar.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);
        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("已恢复文档");
        setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        loadingView = findViewById(R.id.loadingView);
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        ((TextView) findViewById(R.id.tv_recovered_path)).setText("已保存在：手机存储/XlyWxImageRecover");
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        // true puts the adapter in recovered mode: rows have no checkbox and taps select nothing,
        // though a long press still opens the file.
        adapter = new UI3DocumentListAdapter(true);
        rvImageList.setAdapter(adapter);

        documentFinder = new DocumentFinder("recovered_documentlist");
        documentFinder.setFileFindListener(this);
        // Scans only the recovered folder, not the storage root that startFind() would use.
        // PathUtil creates the folder when it is missing, so an empty folder simply completes with
        // no rows.
        documentFinder.startFind(PathUtil.getFileRecoverDir());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the finder's flag so the walk stops and any pending posts are dropped.
        documentFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        // The finder passes its whole growing array, and the adapter appends only entries beyond
        // those it holds; totalCount is the array size right after this find.
        adapter.addFiles(list);
        tvSelectPrompt.setText("共" + totalCount + "份");
    }

    @Override
    public void onFindComplete(UnqliteArray list) {
        // Calling addFiles again is harmless because add skips held entries; this also covers an
        // empty scan, where no find callback arrives.
        adapter.addFiles(list);
        loadingView.setVisibility(View.GONE);
    }
}
