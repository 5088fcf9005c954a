package com.pribevel.wechatrestore.constants;

/**
 * The app's recovery functions; each has its own free first use.
 */
public enum AppFunctionEnum {
    RECOVER_IMAGE, RECOVER_VIDEO, RECOVER_AUDIO, RECOVER_DOCUMENT
}
