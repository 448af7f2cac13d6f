/*
 * Writes a bitmap to disk as a full-quality PNG at dirPath plus the platform separator plus
 * fileName, using CreateFileUtil to create the file first. The output stream is closed in every
 * case, and an IOException is logged and reported as false.
 */
package com.brivevia.devices.m8000S;

import android.graphics.Bitmap;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.utils.CreateFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a captured wave screen as a PNG file named fileName in the folder dirPath.
 */
public class ImageOpration {
    private static final String TAG = "ImageOpration";

    public static boolean saveImageToGallery(String fileName, Bitmap bitmap, String dirPath) {
        FileOutputStream fos = null;
        try {
            File file = CreateFileUtil.createFile(dirPath + File.separator + fileName);
            fos = new FileOutputStream(file);
            // The result of compress is returned as is, so false can also mean the bitmap could
            // not be encoded even though the file was created.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            BleLog.e(TAG, "saveImageToGallery: " + e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
