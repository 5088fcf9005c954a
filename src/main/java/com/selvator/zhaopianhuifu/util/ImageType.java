package com.selvator.zhaopianhuifu.util;

/**
 * Category of a found image.
 */
public enum ImageType {
    UNKNOW
}
