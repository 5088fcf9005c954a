package com.pribevel.wechatrestore.ui2.adapter;

import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;

/**
 * The video list under the name the UI2 screens use.
 */
public class NewVideoListAdapter extends VideoListAdapter {

    public NewVideoListAdapter(boolean recovered) {
        super(recovered);
    }
}
