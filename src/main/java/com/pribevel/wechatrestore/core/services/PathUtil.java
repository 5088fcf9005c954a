package com.pribevel.wechatrestore.core.services;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders under the external storage's XlyWxImageRecover, each made when missing.
 */
public class PathUtil {

    private static String dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "XlyWxImageRecover" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getRecoveredImageDir() {
        return dir("image");
    }

    public static String getRecoveredVideoDir() {
        return dir("video");
    }

    public static String getRecoveredVoiceDir() {
        return dir("voice");
    }

    public static String getFileRecoverDir() {
        return dir("file");
    }

    /**
     * Cache of WeChat voices converted to mp3.
     */
    public static String getVoiceFileUnzipDir() {
        return dir(".voice_cache");
    }
}
