package com.pribevel.wechatrestore.ui.adapters;

import android.media.MediaPlayer;

/**
 * Plays one voice file at a time; playing the same file again stops it.
 */
public class Mp3Palyer2 {

    private MediaPlayer player;
    private String playing;

    public void play(String path) {
        boolean again = path.equals(playing);
        stop();
        if (again) {
            return;
        }
        player = new MediaPlayer();
        playing = path;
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
