package com.selvator.zhaopianhuifu.itf;

import android.support.v7.app.AppCompatActivity;

import com.selvator.zhaopianhuifu.entity.ImageInfo;

/**
 * The screen behind an image grid: hears its taps and long presses.
 */
public interface AdapterDelegate {

    AppCompatActivity activity();

    void showSelectPhotoCount(ImageInfo info, int position);

    void onItemLongClick(ImageInfo info, int position);
}
