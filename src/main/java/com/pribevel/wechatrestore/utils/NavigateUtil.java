/*
 * Starts the recovered-file screens and the pay screen from a given Context by building an
 * explicit Intent for each. goRecoveredVideoActivity, goRecoveredVoiceActivity and
 * goBuyProductActivity only forward to their UI4 counterparts. No Intent sets a new-task flag, so
 * callers pass an Activity context.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.Intent;

import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui4.activitys.UI4PayActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoveredDocumentActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoveredVideoActivity;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4RecoveredVoiceActivity;
import com.pribevel.wechatrestore.ui4.activitys.zhaopian.UI4RecoveredImageActivity;

public class NavigateUtil {

    public static void goUI4RecoveredVideoActivity(Context context) {
        context.startActivity(new Intent(context, UI4RecoveredVideoActivity.class));
    }

    public static void goRecoveredVideoActivity(Context context) {
        goUI4RecoveredVideoActivity(context);
    }

    public static void goUI4RecoveredVoiceActivity(Context context) {
        context.startActivity(new Intent(context, UI4RecoveredVoiceActivity.class));
    }

    public static void goRecoveredVoiceActivity(Context context) {
        goUI4RecoveredVoiceActivity(context);
    }

    public static void goUI4RecoveredImageActivity(Context context) {
        context.startActivity(new Intent(context, UI4RecoveredImageActivity.class));
    }

    public static void goUI4RecoveredDocumentActivity(Context context) {
        context.startActivity(new Intent(context, UI4RecoveredDocumentActivity.class));
    }

    /**
     * The product type is an enum, so it travels as a Serializable extra under
     * UI4PayActivity.EXTRA_PRODUCT_TYPE and is read back with getSerializableExtra.
     */
    public static void goUI4PayActivity(Context context, ProductTypeEnum type) {
        context.startActivity(new Intent(context, UI4PayActivity.class).putExtra(UI4PayActivity.EXTRA_PRODUCT_TYPE, type));
    }

    /**
     * Buying a product always goes through the UI4 pay screen.
     */
    public static void goBuyProductActivity(Context context, ProductTypeEnum type) {
        goUI4PayActivity(context, type);
    }
}
