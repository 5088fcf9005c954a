package com.selvator.zhaopianhuifu.ui.activity;

/**
 * The photo module's screens share the app's base screen.
 */
public abstract class BaseActivity extends com.pribevel.wechatrestore.ui.BaseActivity {
}
