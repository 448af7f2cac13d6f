package com.brivevia.utils;

import java.io.File;
import java.io.IOException;

/**
 * Makes sure a file exists before it is written: creates its missing parent folders, then the
 * file itself.
 */
public class CreateFileUtil {

    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create folder " + parent);
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
