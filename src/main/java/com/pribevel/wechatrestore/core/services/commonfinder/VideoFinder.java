/*
 * Video finder; each extension is lowercase with a leading dot, as FileFinder's match requires.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

public class VideoFinder extends FileFinder {

    public VideoFinder(String name) {
        super(name, ".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".rmvb", ".m4v");
    }
}
