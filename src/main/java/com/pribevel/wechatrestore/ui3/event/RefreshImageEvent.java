package com.pribevel.wechatrestore.ui3.event;

/**
 * Posted when the image scan setting changes: the photo screen scans again.
 */
public class RefreshImageEvent {
}
