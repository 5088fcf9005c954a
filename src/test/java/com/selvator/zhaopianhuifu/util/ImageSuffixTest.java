package com.selvator.zhaopianhuifu.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImageSuffixTest {

    private static ImageSuffix of(String head) {
        byte[] bytes = new byte[12];
        for (int i = 0; i < head.length(); i++) {
            bytes[i] = (byte) head.charAt(i);
        }
        return ImageSuffix.fromHeader(bytes);
    }

    @Test
    public void signaturesTellTheFormats() {
        assertEquals(ImageSuffix.JPG, of("\u00FF\u00D8\u00FF\u00E1"));
        assertEquals(ImageSuffix.PNG, of("\u0089PNG\r\n\u001A\n"));
        assertEquals(ImageSuffix.GIF, of("GIF89a"));
        assertEquals(ImageSuffix.BMP, of("BM6"));
        assertEquals(ImageSuffix.WEBP, of("RIFF\u0010\u0000\u0000\u0000WEBP"));
    }

    @Test
    public void otherBytesAreUnknown() {
        assertEquals(ImageSuffix.UNKNOWN, of("RIFF\u0010\u0000\u0000\u0000WAVE"));
        assertEquals(ImageSuffix.UNKNOWN, of("\u00FF\u00D8\u0000"));
        assertEquals(ImageSuffix.UNKNOWN, of("\u0089PNG\r\n\u0000"));
        assertEquals(ImageSuffix.UNKNOWN, of("plain text"));
    }
}
