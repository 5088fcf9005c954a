/*
 * Voice finder rooted at WeChat's MicroMsg folder when startFind() gets no folder; an explicit
 * folder overrides that root.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.core.services.WxUtil;

/**
 * Scans WeChat's folder only.
 */
public class WeixinVoiceFinder extends VoiceFinder {

    public WeixinVoiceFinder(String name) {
        super(name);
    }

    @Override
    protected String getDefaultRoot() {
        return WxUtil.getWxCacheDir();
    }
}
