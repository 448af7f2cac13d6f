/*
 * Stand-in for KJFrame's FileUtils (org.kymjs.kjframe), which no registry serves.
 */
package org.kymjs.kjframe.utils;

import android.os.Environment;

public class FileUtils {
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
