package com.pribevel.wechatrestore;

import com.facebook.soloader.SoLoader;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;

/**
 * The manifest's Application under Robolectric: SoLoader, which Fresco starts, can't find a native
 * library folder there, so it runs in its test mode; the app's own onCreate follows.
 */
public class TestApplication extends ImageRecoverApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
