/*
 * Document list: cells show the name and a readable size, and the keyword filter is exposed. Taps
 * report the file as an ExtFile, and a long press asks the system to open it with a MIME type
 * guessed from its extension.
 */
package com.pribevel.wechatrestore.ui3.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.adapters.FileListAdapter;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

/**
 * Documents with their sizes, filtered by a keyword; a long press opens one.
 */
public class UI3DocumentListAdapter extends FileListAdapter {

    public interface DocumentSelectChangedListener {
        void onDocumentSelectChanged(boolean isSelected, int index, ExtFile document, int selectCount);
    }

    private DocumentSelectChangedListener listener;

    public UI3DocumentListAdapter(boolean recovered) {
        super(recovered);
    }

    public void setDocumentSelectChangedListener(DocumentSelectChangedListener listener) {
        this.listener = listener;
    }

    public void addFiles(UnqliteArray files) {
        add(files);
    }

    public void filterFiles(String keyword) {
        filter(keyword);
    }

    public Collection<File> getSelectedFiles() {
        return selection();
    }

    @Override
    protected void bind(FileHolder holder, File file) {
        // Overwrites the name the base class set just before calling bind, so a row reads as the
        // name, two spaces, then Formatter's size string.
        holder.name.setText(file.getName() + "  " + Formatter.formatFileSize(holder.itemView.getContext(), file.length()));
    }

    @Override
    protected void onSelectChanged(boolean isSelected, int index, File file, int selectCount) {
        if (listener != null) {
            // The cast assumes the array given to addFiles yielded ExtFile objects, as FileFinder
            // adds them; any other File throws ClassCastException.
            listener.onDocumentSelectChanged(isSelected, index, (ExtFile) file, selectCount);
        }
    }

    @Override
    protected void open(Context context, File file) {
        // Strips the dot and lowercases for MimeTypeMap, e.g. ".PDF" becomes "pdf"; getExtension
        // keeps only the last dot, so only one is removed.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(((ExtFile) file).getExtension().replace(".", "").toLowerCase());
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type));
    }
}
