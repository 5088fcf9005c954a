/*
 * Copies a file byte for byte through an 8 KB buffer and reports failure as false instead of
 * throwing.
 */
package com.pribevel.wechatrestore.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies src to dst; false when either can't be read or written.
     */
    public static boolean copyFile(String src, String dst) {
        // Both streams close on every exit. FileOutputStream truncates an existing dst, so a
        // failure after opening can leave dst partly written.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
