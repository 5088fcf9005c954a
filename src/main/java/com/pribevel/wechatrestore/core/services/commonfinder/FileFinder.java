package com.pribevel.wechatrestore.core.services.commonfinder;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Walks a folder and its subfolders off the main thread and collects the files of one kind, told
 * by their extension, into one growing array. The listener hears each find and the end of the
 * scan on the main thread.
 */
public abstract class FileFinder {

    public interface FileFindListener {
        void onFileFind(File file, int totalCount, UnqliteArray list);

        void onFindComplete(UnqliteArray list);
    }

    private final UnqliteArray files;
    private final List<String> extensions;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;
    private FileFindListener listener;

    protected FileFinder(String name, String... extensions) {
        this.files = new UnqliteArray(name);
        this.extensions = Arrays.asList(extensions);
    }

    public void setFileFindListener(FileFindListener listener) {
        this.listener = listener;
    }

    /**
     * The folder that startFind() scans: the external storage.
     */
    protected String getDefaultRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public void startFind() {
        startFind(getDefaultRoot());
    }

    public void startFind(String dir) {
        ThreadUtil.runOnMulti(() -> {
            find(new File(dir));
            handler.post(() -> {
                if (!destroyed && listener != null) {
                    listener.onFindComplete(files);
                }
            });
        });
    }

    private void find(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (destroyed) {
                return;
            }
            if (child.isDirectory()) {
                find(child);
                continue;
            }
            ExtFile file = new ExtFile(child.getAbsolutePath());
            if (extensions.contains(file.getExtension().toLowerCase())) {
                files.add(file);
                int count = files.size();
                handler.post(() -> {
                    if (!destroyed && listener != null) {
                        listener.onFileFind(file, count, files);
                    }
                });
            }
        }
    }

    /**
     * Stops the scan; the listener hears nothing more.
     */
    public void destroy() {
        destroyed = true;
    }
}
