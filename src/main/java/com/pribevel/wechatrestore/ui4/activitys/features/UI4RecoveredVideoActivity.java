/*
 * Lists the videos already saved in the recovered-video folder as a vertical list. initView sets
 * up the toolbar and list, then creates a VideoFinder, registers this activity as its listener and
 * starts a scan of PathUtil.getRecoveredVideoDir(). onFileFind hands each reported list to the
 * adapter and updates the count label. onFindComplete hands over the final list and hides the
 * loading overlay. The finder is destroyed in onDestroy, and Glide loading is paused on fast
 * flings and resumed when scrolling stops.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui3.adapter.UI3VideoListAdapter;
import com.pribevel.wechatrestore.utils.StatusBarUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

public class UI4RecoveredVideoActivity extends BaseActivity implements FileFinder.FileFindListener, UI3VideoListAdapter.VideoSelectChangedListener {

    private RecyclerView rvImageList;
    private UI3VideoListAdapter adapter;
    private VideoFinder videoFinder;
    private View loadingView;
    private TextView tvPath;
    private TextView tvSelectPrompt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_recovered_videos;
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);
        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("已恢复视频");
        setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        // 设置字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        rvImageList = findViewById(R.id.rvImagelist);
        loadingView = findViewById(R.id.loadingView);
        tvPath = findViewById(R.id.tv_recovered_path);
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        // 初始化path
        tvPath.setText("已保存在：手机存储/XlyWxImageRecover");
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UI3VideoListAdapter(true);
        adapter.setVideoSelectChangedListener(this);

        rvImageList.setAdapter(adapter);
        // Counterpart of the fling listener below: that listener pauses every Glide request, and
        // only this idle check resumes them, so without it thumbnails would stay unloaded after a
        // fast fling.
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
                // Math.abs makes upward and downward flings count alike. For example, a velocityY
                // of -3500 pauses loading, while 2000 leaves it running.
                if (Math.abs(velocityY) > 3000) {//当滑动的绝对速度大于3000
                    //暂停Glide请求
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                // Returning false leaves the fling to RecyclerView, so the list still scrolls as
                // usual after the pause.
                return false;
            }
        });

        // Shown before the scan starts and hidden only in onFindComplete, so it stays up while
        // partial results arrive.
        loadingView.setVisibility(View.VISIBLE);
        // The name given here differs from the ones the scanning screen uses ("allvideolist",
        // "wxvideolist").
        videoFinder = new VideoFinder("recovered_videolist");
        videoFinder.setFileFindListener(this);

        String recoveredDir = PathUtil.getRecoveredVideoDir();
        videoFinder.startFind(recoveredDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes initView has run, because the finder is created there and not null-checked.
        videoFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        tvSelectPrompt.setText("共" + totalCount + "个");
    }

    @Override
    public void onFindComplete(UnqliteArray list) {
        // The final list goes to the adapter too, so results that arrive only at completion are
        // still shown.
        adapter.addFiles(list);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int index, File image, int selectCount) {

    }
}
