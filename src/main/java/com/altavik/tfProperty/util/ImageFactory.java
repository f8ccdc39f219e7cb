/*
 * Shrinks a photo so its longer side is at most maxSide, writes it as a JPEG at quality 90 and can
 * delete the source; getBitmap decodes a file whole. The shrink reads only the bounds first, then
 * decodes at a power-of-two sample size, then scales exactly.
 */
package com.altavik.tfProperty.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {

    /**
     * 按比例压缩图片：长边不超过 maxSide（不放大），以 JPEG 写入 destPath，deleteSrc 为 true 时删除原图
     */
    public static void ratioAndGenThumb(String srcPath, String destPath, float maxSide, boolean deleteSrc)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills only outWidth and outHeight; a file that is not an image leaves them non-positive,
        // which the check below turns into an IOException.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            throw new IOException("cannot decode image: " + srcPath);
        }
        //先用 inSampleSize 粗略缩小（不小于 maxSide），再精确缩放
        int sample = 1;
        // Doubles sample while one more halving still keeps the long side at or above maxSide:
        // 4000 px with maxSide 1000 gives sample 4, decoding to 1000 px, never below the target.
        while (longSide / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + srcPath);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = maxSide / Math.max(w, h);
        // Skipped when ratio is 1 or more, so a small image is never enlarged.
        if (ratio < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
            // createScaledBitmap can return the same object, which must not be recycled while
            // still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream fos = new FileOutputStream(destPath);
        // Closing and recycling sit in finally so the stream and pixels are released even when
        // compress throws; the source is deleted only after the write succeeds.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } finally {
            fos.close();
            bitmap.recycle();
        }
        if (deleteSrc) {
            new File(srcPath).delete();
        }
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
