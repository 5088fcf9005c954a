/*
 * Voice list: cells show only the name, and a long press passes the path to the shared Mp3Palyer2.
 * Selection changes go out through a listener whose interface and method speak of images, though
 * the files are voices.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;

import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

/**
 * Voice files; a long press plays one through the screen's player, another long press stops it.
 */
public class VoiceListAdapter extends FileListAdapter {

    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount);
    }

    /**
     * Supplied by the screen, so one player serves every row, and a second long press on the same
     * file stops it.
     */
    private final Mp3Palyer2 player;
    private ImageSelectChangedListener listener;

    public VoiceListAdapter(Context context, boolean recovered, Mp3Palyer2 player) {
        super(recovered);
        this.player = player;
    }

    public void setImageSelectChangedListener(ImageSelectChangedListener listener) {
        this.listener = listener;
    }

    public void addVoices(UnqliteArray voices) {
        add(voices);
    }

    public Collection<File> getSelectedImages() {
        return selection();
    }

    @Override
    protected void onSelectChanged(boolean isSelected, int index, File file, int selectCount) {
        if (listener != null) {
            listener.onImageSelectChanged(isSelected, index, file, selectCount);
        }
    }

    @Override
    protected void open(Context context, File file) {
        // Passes the absolute path because Mp3Palyer2 compares path strings to tell a replay from
        // a new file.
        player.play(file.getAbsolutePath());
    }
}
