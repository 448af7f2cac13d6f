package com.brivevia.healthapplication.utils;

import java.io.File;

/**
 * File helpers for the values files and the saved icon.
 */
public class FileUtils {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;

    /** Drops a leading byte-order mark and the surrounding white space, so the text parses as JSON. */
    public static String formatString(String text) {
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.trim();
    }

    /** The size of a file, or of all the files under a folder, in bytes, KB or MB by sizeType; 0 when missing. */
    public static double getFileOrFilesSize(String path, int sizeType) {
        long bytes = sizeOf(new File(path));
        if (sizeType == SIZETYPE_KB) {
            return bytes / 1024.0;
        } else if (sizeType == SIZETYPE_MB) {
            return bytes / (1024.0 * 1024.0);
        }
        return bytes;
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
