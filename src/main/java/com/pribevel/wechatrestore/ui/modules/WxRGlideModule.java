package com.pribevel.wechatrestore.ui.modules;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp in this package.
 */
@GlideModule
public final class WxRGlideModule extends AppGlideModule {
}
