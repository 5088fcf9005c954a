/*
 * Video finder that defaults to WeChat's MicroMsg folder, so the no-argument startFind() skips the
 * rest of external storage.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.core.services.WxUtil;

/**
 * Scans WeChat's folder only.
 */
public class WeixinVideoFinder extends VideoFinder {

    public WeixinVideoFinder(String name) {
        super(name);
    }

    @Override
    protected String getDefaultRoot() {
        return WxUtil.getWxCacheDir();
    }
}
