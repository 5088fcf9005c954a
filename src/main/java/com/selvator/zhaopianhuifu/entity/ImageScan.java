package com.selvator.zhaopianhuifu.entity;

/**
 * A step of the image scan or of the selection; p is the position a CLICK changed.
 */
public class ImageScan {

    public enum ImageScanState {
        START_SCAN, SCANNING, CHANGE, END_SCAN, CHECK, CLICK
    }

    private final ImageScanState imageScanState;
    private final int p;

    public ImageScan(ImageScanState imageScanState, int p) {
        this.imageScanState = imageScanState;
        this.p = p;
    }

    public ImageScanState getImageScanState() {
        return imageScanState;
    }

    public int getP() {
        return p;
    }

    @Override
    public String toString() {
        return "ImageScan{" + imageScanState + ", p=" + p + '}';
    }
}
