/*
 * Adapter core for the video, voice and document lists. all holds every file taken from a finder's
 * array in order, shown holds the files whose names match the keyword, and selected holds the
 * ticked files. add and filter rebuild shown and refresh the whole list. Subclasses supply cell
 * extras, selection callbacks and how a file opens.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.pengdeha.R;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the file lists: shows a finder's array as it grows and keeps the selection; a tap
 * toggles a file, a long press opens it. On a recovered screen nothing is selected.
 */
public abstract class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileHolder> {

    public static class FileHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView name;
        public final CheckBox check;

        FileHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            name = itemView.findViewById(R.id.tv_name);
            check = itemView.findViewById(R.id.cb_select);
        }
    }

    private final boolean recovered;
    private final List<File> all = new ArrayList<>();
    private final List<File> shown = new ArrayList<>();
    /**
     * A synchronized wrapper; selection() holds its lock while copying, as iterating such a set
     * requires. LinkedHashSet keeps the order in which files were ticked.
     */
    private final Set<File> selected = Collections.synchronizedSet(new LinkedHashSet<>());
    private String keyword = "";

    protected FileListAdapter(boolean recovered) {
        this.recovered = recovered;
    }

    /**
     * Adds the files of the array that are not here yet: a finder's array only grows.
     */
    protected void add(UnqliteArray array) {
        // Starts at all.size() because indices below that are already held. E.g. with 5 held and
        // an array of 8, items 5 to 7 are added; if the array is not longer, nothing is added.
        for (int i = all.size(); i < array.size(); i++) {
            File file = array.get(i);
            all.add(file);
            // New files are tested against the current keyword, so a filter stays in force while a
            // scan is still adding.
            if (matches(file)) {
                shown.add(file);
            }
        }
        // Refreshes every row rather than only the inserted range.
        notifyDataSetChanged();
    }

    /**
     * Shows only the files whose names contain keyword, case ignored; "" shows all.
     */
    protected void filter(String keyword) {
        // Lowercased once here, while matches() lowercases each name, so the comparison ignores
        // case; a null keyword throws here.
        this.keyword = keyword.toLowerCase();
        shown.clear();
        for (File file : all) {
            if (matches(file)) {
                shown.add(file);
            }
        }
        notifyDataSetChanged();
    }

    private boolean matches(File file) {
        return file.getName().toLowerCase().contains(keyword);
    }

    public void selectAll() {
        // Adds only the rows currently shown, so a filter limits what gets selected; files hidden
        // by the filter keep their current state.
        selected.addAll(shown);
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        // Also clears files hidden by the filter, whereas selectAll touches only shown rows.
        selected.clear();
        notifyDataSetChanged();
    }

    protected Collection<File> selection() {
        synchronized (selected) {
            // Returns a copy taken under the set's lock, so callers can iterate it while taps keep
            // changing the set.
            return new ArrayList<>(selected);
        }
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        File file = shown.get(position);
        holder.name.setText(file.getName());
        bind(holder, file);
        // Visibility and checked state are set on every bind because holders are recycled across
        // files.
        holder.check.setVisibility(recovered ? View.GONE : View.VISIBLE);
        holder.check.setChecked(selected.contains(file));
        // The listeners are replaced on each bind so that a recycled holder acts on the file
        // captured here.
        holder.itemView.setOnClickListener(v -> {
            if (recovered) {
                return;
            }
            // remove returns true when the file was already selected, so its negation is the new
            // state: a selected file is removed and stays out, and an unselected one is added.
            boolean isSelected = !selected.remove(file);
            if (isSelected) {
                selected.add(file);
            }
            holder.check.setChecked(isSelected);
            // getAdapterPosition reflects later inserts and can be NO_POSITION (-1) if the row is
            // gone.
            onSelectChanged(isSelected, holder.getAdapterPosition(), file, selected.size());
        });
        holder.itemView.setOnLongClickListener(v -> {
            open(v.getContext(), file);
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /**
     * Fills the cell beyond the name.
     */
    protected void bind(FileHolder holder, File file) {
    }

    /**
     * Called after each tap on a list that is not in recovered mode, with the new state, the row's
     * current position and the selection size.
     */
    protected abstract void onSelectChanged(boolean isSelected, int index, File file, int selectCount);

    /**
     * Called on a long press in every list, including recovered ones.
     */
    protected abstract void open(Context context, File file);
}
