/*
 * Video list: each cell shows a centre-cropped frame that Glide loads from the file, taps are
 * reported through VideoSelectChangedListener, and a long press hands the file to an installed
 * player.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

/**
 * Videos with their thumbnails; a long press plays one.
 */
public class VideoListAdapter extends FileListAdapter {

    public interface VideoSelectChangedListener {
        void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount);
    }

    private VideoSelectChangedListener listener;

    public VideoListAdapter(boolean recovered) {
        super(recovered);
    }

    public void setVideoSelectChangedListener(VideoSelectChangedListener listener) {
        this.listener = listener;
    }

    public void addFiles(UnqliteArray files) {
        add(files);
    }

    public Collection<File> getSelectedFiles() {
        return selection();
    }

    @Override
    protected void bind(FileHolder holder, File file) {
        // Set visible on every bind, since this adapter always shows a thumbnail.
        holder.thumb.setVisibility(View.VISIBLE);
        // Binding Glide to the view cancels the previous load when a holder is recycled for
        // another file.
        GlideApp.with(holder.thumb).load(file).centerCrop().into(holder.thumb);
    }

    @Override
    protected void onSelectChanged(boolean isSelected, int index, File file, int selectCount) {
        // Without a listener, taps still toggle the selection, just silently.
        if (listener != null) {
            listener.onVideoSelectChanged(isSelected, index, file, selectCount);
        }
    }

    @Override
    protected void open(Context context, File file) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/*"));
    }
}
