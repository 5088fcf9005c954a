package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the status bar, darkened by alpha (0 leaves the colour as it is, 255 makes it black).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float keep = 1 - alpha / 255f;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.rgb((int) (Color.red(color) * keep + 0.5),
                    (int) (Color.green(color) * keep + 0.5), (int) (Color.blue(color) * keep + 0.5)));
        }
    }
}
