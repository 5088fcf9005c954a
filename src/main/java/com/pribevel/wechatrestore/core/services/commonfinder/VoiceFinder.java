/*
 * Audio finder; .amr covers the WeChat voices that Mp3Palyer2 converts before playing.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

public class VoiceFinder extends FileFinder {

    public VoiceFinder(String name) {
        super(name, ".amr", ".mp3", ".wav", ".aac", ".m4a", ".ogg");
    }
}
