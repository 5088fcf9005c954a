/*
 * getInstance casts the app-wide Context from WxRApplication, so it works only when this class is
 * the running Application. Its one AppExecutors lives as long as that Application.
 */
package com.selvator.zhaopianhuifu.ui;

import com.pribevel.wechatrestore.ui.WxRApplication;
import com.selvator.zhaopianhuifu.util.AppExecutors;

/**
 * The running application, as the photo module reaches it.
 */
public class ImageRecoverApplication extends WxRApplication {

    private final AppExecutors appExecutors = new AppExecutors();

    public static ImageRecoverApplication getInstance() {
        return (ImageRecoverApplication) getContext();
    }

    public AppExecutors appExecutors() {
        return appExecutors;
    }
}
