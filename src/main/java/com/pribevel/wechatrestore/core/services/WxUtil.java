/*
 * Builds the path to tencent/MicroMsg on external storage without creating or checking it; the
 * WeChat-only finders and the voice player use it.
 */
package com.pribevel.wechatrestore.core.services;

import android.os.Environment;

import java.io.File;

public class WxUtil {

    /**
     * WeChat's folder on the external storage.
     */
    public static String getWxCacheDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tencent" + File.separator + "MicroMsg";
    }
}
