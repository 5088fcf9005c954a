package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * What the app keeps about the user's rights: the free period, bought memberships and each
 * function's free first use.
 */
public class CacheUtil {

    private static final String KEY_FREE_TIME_END = "free_time_end";

    private static SharedPreferences sp() {
        return WxRApplication.getContext().getSharedPreferences("wxr_cache", Context.MODE_PRIVATE);
    }

    /**
     * True while a stored free period (its end, in ms) has not run out. None is stored by default.
     */
    public static boolean isFreeTime() {
        return System.currentTimeMillis() < sp().getLong(KEY_FREE_TIME_END, 0);
    }

    public static boolean canRecoverImage() {
        return canRecover(ProductTypeEnum.TYPE_IMAGE_RECOVER);
    }

    public static boolean canRecoverVideo() {
        return canRecover(ProductTypeEnum.TYPE_VIDEO_RECOVER);
    }

    public static boolean canRecoverVoice() {
        return canRecover(ProductTypeEnum.TYPE_VOICE_RECOVER);
    }

    public static boolean canRecoverFile() {
        return canRecover(ProductTypeEnum.TYPE_FILE_RECOVER);
    }

    private static boolean canRecover(ProductTypeEnum type) {
        return sp().getBoolean("member_" + type.name(), false);
    }

    /**
     * Stores a bought membership; only a paid answer of the payment service leads here.
     */
    public static void setMember(ProductTypeEnum type) {
        sp().edit().putBoolean("member_" + type.name(), true).apply();
    }

    public static boolean isFunctionFirstUse(AppFunctionEnum function) {
        return !sp().getBoolean("used_" + function.name(), false);
    }

    public static void setFunctionUsed(AppFunctionEnum function) {
        sp().edit().putBoolean("used_" + function.name(), true).apply();
    }
}
