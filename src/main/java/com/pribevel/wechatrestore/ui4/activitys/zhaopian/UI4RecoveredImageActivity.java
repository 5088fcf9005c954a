/*
 * Recovered-photos screen: initView lists the recovered image folder synchronously, wraps each
 * file in an ImageInfo and shows the count. Each ImageInfo is kept both in a list for previews and
 * in an UnqliteArray for the three-column ImageRecoverAdapter. As the AdapterDelegate, the
 * activity opens ImgYulanActivity with the touched image and the whole list whenever the adapter
 * calls showSelectPhotoCount or onItemLongClick.
 */
package com.pribevel.wechatrestore.ui4.activitys.zhaopian;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.itf.AdapterDelegate;
import com.selvator.zhaopianhuifu.ui.activity.ImgYulanActivity;
import com.selvator.zhaopianhuifu.ui.adapter.ImageRecoverAdapter;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos already recovered; a tap previews one among them.
 */
public class UI4RecoveredImageActivity extends BaseActivity implements AdapterDelegate {

    private final ArrayList<ImageInfo> imageInfos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui4_recovered_videos;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitleRight("已恢复照片");
        setToolbarLeftIcon(R.drawable.ic_ui4_gray_back);
        // Nothing is scanned in the background here, so the shared layout's spinner is hidden at
        // once.
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_recovered_path)).setText("已保存在：手机存储/XlyWxImageRecover");
        UnqliteArray array = new UnqliteArray("recovered_imagelist");
        // listFiles runs on the main thread and returns null when the folder can't be read, which
        // the loop guard treats as empty; the order is whatever the file system returns.
        File[] files = new File(PathUtil.getRecoveredImageDir()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Both the tail index and the image size receive the file's length.
            ImageInfo info = new ImageInfo().setImgPath(files[i].getAbsolutePath()).setTailIndex(files[i].length())
                    .setImgSize(files[i].length()).setPrice(true);
            // The position is the file's index in the listing, which matches the info's index in
            // both imageInfos and the array.
            info.setPosition(i);
            imageInfos.add(info);
            array.add(info);
        }
        ((TextView) findViewById(R.id.tv_select_prompt)).setText("共" + imageInfos.size() + "张");
        RecyclerView list = findViewById(R.id.rvImagelist);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter receives this activity, which implements AdapterDelegate, together with the
        // array of ImageInfo.
        list.setAdapter(new ImageRecoverAdapter(this, array));
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }

    @Override
    public void showSelectPhotoCount(ImageInfo info, int position) {
        // The touched image goes alone in one extra and every recovered image goes in the other,
        // both as parcelable lists.
        ArrayList<ImageInfo> current = new ArrayList<>();
        current.add(info);
        startActivity(new Intent(this, ImgYulanActivity.class)
                .putParcelableArrayListExtra(ImgYulanActivity.EXTRA_IMAGEINFO, current)
                .putParcelableArrayListExtra(ImgYulanActivity.EXTRA_IMAGEINFO_ARRAYS, imageInfos));
    }

    @Override
    public void onItemLongClick(ImageInfo info, int position) {
        // A long press opens the same preview as the select callback.
        showSelectPhotoCount(info, position);
    }
}
