/*
 * Builds one preview page from its arguments: the ImageInfo as a Parcelable and its position in
 * the scan array, both set by newInstance. The photo loads through Fresco from its file path. The
 * select box reports its new state and that position to the hosting activity, which must implement
 * OnYulanFragmentListener. updateChecked lets the host set the box later and does nothing before
 * the view exists.
 */
package com.selvator.zhaopianhuifu.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.facebook.drawee.view.SimpleDraweeView;
import com.file.pengdeha.R;
import com.selvator.zhaopianhuifu.entity.ImageInfo;

import java.io.File;

/**
 * One photo of a preview, with a select box unless the photo is already recovered (price).
 */
public class YulanFragment extends Fragment {

    /**
     * The screen that shows the fragment hears its select box.
     */
    public interface OnYulanFragmentListener {
        /**
         * select is the box's state after the tap; position is the index passed to newInstance.
         */
        void onYulanSelect(boolean select, int position);
    }

    private static final String ARG_IMAGEINFO = "imageinfo";
    private static final String ARG_POSITION = "position";

    /**
     * Null until onCreateView; updateChecked depends on that.
     */
    private CheckBox checkBox;

    public static YulanFragment newInstance(ImageInfo imageInfo, int position) {
        YulanFragment fragment = new YulanFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGEINFO, imageInfo);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yulan, container, false);
        ImageInfo info = getArguments().getParcelable(ARG_IMAGEINFO);
        int position = getArguments().getInt(ARG_POSITION);
        ((SimpleDraweeView) view.findViewById(R.id.iv_image)).setImageURI(Uri.fromFile(new File(info.getImgPath())));
        checkBox = view.findViewById(R.id.cb_select);
        checkBox.setVisibility(info.isPrice() ? View.GONE : View.VISIBLE);
        // The box starts from the info's select flag read here. Later changes reach it only
        // through updateChecked.
        checkBox.setChecked(info.isSelect());
        // A CheckBox toggles before its click listener runs, so isChecked is already the new
        // state. The activity cast throws ClassCastException if the host lacks the interface.
        checkBox.setOnClickListener(v -> ((OnYulanFragmentListener) getActivity()).onYulanSelect(checkBox.isChecked(), position));
        return view;
    }

    public void updateChecked(boolean checked) {
        // Before onCreateView there is no box to update, so the call is ignored.
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }
}
