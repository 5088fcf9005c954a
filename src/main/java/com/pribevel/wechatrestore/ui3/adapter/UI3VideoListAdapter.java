package com.pribevel.wechatrestore.ui3.adapter;

import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;

/**
 * The video list under the name the UI3 screens use.
 */
public class UI3VideoListAdapter extends VideoListAdapter {

    public UI3VideoListAdapter(boolean recovered) {
        super(recovered);
    }
}
