/*
 * Binds each item of an UnqliteArray to a grid cell: a Fresco thumbnail loaded from the image's
 * file path, plus a CheckBox for its select flag. Items whose isPrice is true show no box and are
 * never toggled by a tap. The adapter only reads the array, so after the array grows or changes,
 * notifyChanged must run for the grid to show it.
 */
package com.selvator.zhaopianhuifu.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.facebook.drawee.view.SimpleDraweeView;
import com.file.pengdeha.R;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.itf.AdapterDelegate;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

/**
 * Grid of image thumbnails with their selected mark. A tap toggles an image (an already recovered
 * one keeps its state) and tells the delegate; a long press goes to the delegate too.
 */
public class ImageRecoverAdapter extends RecyclerView.Adapter<ImageRecoverAdapter.ImageHolder> {

    /**
     * Caches the cell's image and check views so that binding does not search the layout again.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final CheckBox check;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            check = itemView.findViewById(R.id.cb_select);
        }
    }

    private final AdapterDelegate delegate;
    /**
     * The array is read on every bind and count, not copied into the adapter.
     */
    private final UnqliteArray imageInfos;

    public ImageRecoverAdapter(AdapterDelegate delegate, UnqliteArray imageInfos) {
        this.delegate = delegate;
        this.imageInfos = imageInfos;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        ImageInfo info = imageInfos.get(position);
        holder.image.setImageURI(Uri.fromFile(new File(info.getImgPath())));
        // Recycled holders keep their old state, so the box's visibility and check are set on
        // every bind.
        holder.check.setVisibility(info.isPrice() ? View.GONE : View.VISIBLE);
        holder.check.setChecked(info.isSelect());
        // A new listener is set on every bind, and each listener captures this bind's info.
        holder.itemView.setOnClickListener(v -> {
            if (!info.isPrice()) {
                // The item's own flag is toggled first and the box mirrors it, so a rebind shows
                // the same state.
                info.setSelect(!info.isSelect());
                holder.check.setChecked(info.isSelect());
            }
            // The delegate hears every tap, price items included. The position is read at tap time
            // and can be RecyclerView.NO_POSITION (-1) while an update is pending; it is passed on
            // unchanged.
            delegate.showSelectPhotoCount(info, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            delegate.onItemLongClick(info, holder.getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return imageInfos.size();
    }
}
