package com.pribevel.wechatrestore.ui.adapters;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.pribevel.silk.JNI;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.io.File;

/**
 * Plays one voice file at a time; playing the same file again stops it. WeChat's .amr voices are
 * SILK, which MediaPlayer can't read: they play from the mp3 that recovery caches for them,
 * converted first when it is missing.
 */
public class Mp3Palyer2 {

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String playing;

    public void play(String path) {
        boolean again = path.equals(playing);
        stop();
        if (again) {
            return;
        }
        playing = path;
        File file = new File(path);
        if (!path.toLowerCase().endsWith(".amr") || !path.toLowerCase().startsWith(WxUtil.getWxCacheDir().toLowerCase())) {
            start(path);
            return;
        }
        // The same cache name as the recovery's, so either one reuses the other's conversion.
        String mp3File = PathUtil.getVoiceFileUnzipDir() + File.separator + file.getName() + file.length() + ".mp3";
        if (new File(mp3File).exists()) {
            start(mp3File);
            return;
        }
        ThreadUtil.runOnMulti(() -> {
            String tempPCM = PathUtil.getVoiceFileUnzipDir() + File.separator + "aaa.pcm";
            new File(tempPCM).delete();
            JNI.convert(path, mp3File, tempPCM);
            main.post(() -> {
                // Not when another play or a stop came during the conversion.
                if (path.equals(playing)) {
                    start(mp3File);
                }
            });
        });
    }

    private void start(String path) {
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> stop());
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }
}
