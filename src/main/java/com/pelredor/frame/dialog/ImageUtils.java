/*
 * Writes a bitmap as a quality-100 JPEG to a file named name at the external storage root,
 * replacing any file with that name. IO errors are printed and swallowed, so the caller cannot
 * tell whether the write failed.
 */
package com.pelredor.frame.dialog;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps to external storage.
 */
public class ImageUtils {

    /**
     * 把图片以 JPEG 格式保存到外部存储根目录下，文件名为 name
     */
    public static void saveMyBitmap(Bitmap bitmap, String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally even when compress or flush threw, and an error
            // while closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
