/*
 * Lists the audio files already saved in the recovered-voice folder as a four-column grid.
 * initView builds the toolbar and grid, then starts a VoiceFinder on
 * PathUtil.getRecoveredVoiceDir() with this activity as its listener. onFileFind passes each
 * reported list to the adapter and shows the count, and onFindComplete passes the final list and
 * hides the loading overlay. One Mp3Palyer2 is shared between the activity and the adapter, so
 * onPause can stop playback, and the finder is destroyed in onDestroy.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.pribevel.wechatrestore.utils.StatusBarUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

public class UI4RecoveredVoiceActivity extends BaseActivity implements FileFinder.FileFindListener, VoiceListAdapter.ImageSelectChangedListener {

    private RecyclerView rvImageList;
    private VoiceListAdapter adapter;
    private VoiceFinder voiceFinder;
    private View loadingView;
    private TextView tvPath;
    private TextView tvSelectPrompt;
    /**
     * Created with the activity and handed to the adapter in initView, so the adapter and onPause
     * work on the same player instance.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_recovered_voice;
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_white), 0);
        setToolbarBackground(ContextCompat.getColor(this, R.color.color_white));
        setToolbarTitleRight("已恢复音频");
        setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        // 设置字体为黑色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        rvImageList = findViewById(R.id.rvImagelist);
        loadingView = findViewById(R.id.loadingView);
        tvPath = findViewById(R.id.tv_recovered_path);
        tvSelectPrompt = findViewById(R.id.tv_select_prompt);
        // 初始化path
        tvPath.setText("已保存在：手机存储/XlyWxImageRecover");
        rvImageList.setLayoutManager(new GridLayoutManager(this,4));
        // The same player object is passed in here that onPause later stops.
        adapter = new VoiceListAdapter(this,true,mp3Palyer);
        adapter.setImageSelectChangedListener(this);

        rvImageList.setAdapter(adapter);


        // Stays visible until onFindComplete hides it.
        loadingView.setVisibility(View.VISIBLE);
        voiceFinder = new VoiceFinder("recovered_voicelist");
        voiceFinder.setFileFindListener(this);

        String recoveredDir = PathUtil.getRecoveredVoiceDir();
        voiceFinder.startFind(recoveredDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on initView having created the finder, since there is no null check.
        voiceFinder.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops audio when the screen leaves the foreground, not only when it is destroyed.
        mp3Palyer.stop();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        // imgFile is not used; the label shows totalCount as the finder reports it.
        adapter.addVoices(list);
        tvSelectPrompt.setText("共" + totalCount + "个");
    }

    @Override
    public void onFindComplete(UnqliteArray list) {
        // The completion list is also passed on, so items reported only at the end still appear.
        adapter.addVoices(list);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {

    }
}
