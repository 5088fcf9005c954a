package com.pribevel.wechatrestore.http;

/**
 * The memberships on sale, one per recovery function.
 */
public enum ProductTypeEnum {
    TYPE_IMAGE_RECOVER("照片恢复"),
    TYPE_VIDEO_RECOVER("视频恢复"),
    TYPE_VOICE_RECOVER("语音恢复"),
    TYPE_FILE_RECOVER("文档恢复");

    private final String title;

    ProductTypeEnum(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
