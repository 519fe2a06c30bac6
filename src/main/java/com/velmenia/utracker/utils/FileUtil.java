package com.velmenia.utracker.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

public class FileUtil {

    /**
     * Writes the bitmap to path, as PNG when the name ends in .png, else as JPEG of the quality.
     */
    public static boolean writeImage(Bitmap bitmap, String path, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            ULog.log("write image failed: " + e);
            return false;
        }
    }
}
