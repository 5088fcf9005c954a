package com.selvator.zhaopianhuifu.util;

/**
 * The image formats the scan tells apart by a file's first bytes, whatever its name.
 */
public enum ImageSuffix {
    JPG, PNG, GIF, BMP, WEBP, UNKNOWN;

    /**
     * The format whose signature starts head (at least 12 bytes read), or UNKNOWN.
     */
    public static ImageSuffix fromHeader(byte[] head) {
        if (startsWith(head, 0, 0xFF, 0xD8, 0xFF)) {
            return JPG;
        } else if (startsWith(head, 0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) {
            return PNG;
        } else if (startsWith(head, 0, 'G', 'I', 'F', '8')) {
            return GIF;
        } else if (startsWith(head, 0, 'B', 'M')) {
            return BMP;
        } else if (startsWith(head, 0, 'R', 'I', 'F', 'F') && startsWith(head, 8, 'W', 'E', 'B', 'P')) {
            return WEBP;
        }
        return UNKNOWN;
    }

    private static boolean startsWith(byte[] head, int offset, int... signature) {
        for (int i = 0; i < signature.length; i++) {
            if (head[offset + i] != (byte) signature[i]) {
                return false;
            }
        }
        return true;
    }
}
