package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;

public class ExtFile extends File {

    public ExtFile(String pathname) {
        super(pathname);
    }

    /**
     * The last extension with its dot (".amr"), or "" when the name has none.
     */
    public String getExtension() {
        String name = getName();
        int index = name.lastIndexOf('.');
        return index == -1 ? "" : name.substring(index);
    }
}
