/*
 * Keeps the Application in a static field for code that has no Context, and sets up Fresco;
 * getContext() returns null until onCreate runs.
 */
package com.pribevel.wechatrestore.ui;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class WxRApplication extends Application {

    private static WxRApplication context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Fresco.initialize(this);
    }
}
