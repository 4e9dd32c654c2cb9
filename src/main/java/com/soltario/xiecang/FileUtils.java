/*
 * Helpers for pictures on shared storage: one makes a folder under /sdcard, the other decodes a
 * picture file shrunk by a power-of-two sample size so neither side is over MAX_SIZE.
 */
package com.soltario.xiecang;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static final int MAX_SIZE = 1000; // 上传图片的最大边长

    // 创建 /sdcard/<dir>/ 文件夹
    public static void checkOrCreateFile(String dir) {
        new File("/sdcard/" + dir + "/").mkdirs();
    }

    // 按 2 的幂缩小读取图片，使宽高都不超过 MAX_SIZE
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Example: a 3000×2000 picture gives 3000 at scale 1 and 1500 at scale 2, then 750 at
        // scale 4, so it decodes at 750×500; integer division lets a 2001-wide picture stop at
        // scale 2.
        int scale = 1;
        while (options.outWidth / scale > MAX_SIZE || options.outHeight / scale > MAX_SIZE) {
            scale *= 2;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // The file is opened again because the bounds-only pass has already used up the first
        // stream.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
