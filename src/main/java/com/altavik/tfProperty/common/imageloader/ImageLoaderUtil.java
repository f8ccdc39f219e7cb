/*
 * Forwards display loads, share-image loads and downloads to one GlideImageLoaderStrategy per
 * instance. Its static helpers save a bitmap as a JPEG in the Camera folder under DCIM, optionally
 * stamping text on it first.
 */
package com.altavik.tfProperty.common.imageloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.altavik.tfProperty.util.FileUtils;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片加载工具，加载方式由 GlideImageLoaderStrategy 实现
 */
public class ImageLoaderUtil {

    /**
     * The listener set through setImageLoadingListener lives on this strategy, so it applies only
     * to loads made through the same ImageLoaderUtil.
     */
    private GlideImageLoaderStrategy mStrategy = new GlideImageLoaderStrategy();

    public void loadImage(Context context, ImageLoader loader) {
        mStrategy.loadImage(context, loader);
    }

    public void loadShareImage(Context context, ImageLoader loader, BitmapImageViewTarget target) {
        mStrategy.loadShareImage(context, loader, target);
    }

    public void downloadImage(Context context, String url, DownloadDelegate delegate) {
        mStrategy.downloadImage(context, url, delegate);
    }

    public void setImageLoadingListener(GlideImageLoaderStrategy.OnImageLoadingListener listener) {
        mStrategy.setOnImageLoadingListener(listener);
    }

    /**
     * 保存图片到相册 DCIM/Camera，返回保存的文件，失败时为 null
     */
    public static File saveImageToGallery(Context context, Bitmap bmp) {
        File appDir = new File(FileUtils.getExtraPath("DCIM"), "Camera");
        if (!appDir.exists()) {
            // mkdir creates only the Camera folder itself, not any missing parent folders.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // After writing the file, the image is also registered with the media store; any
            // exception while writing or inserting makes the method return null.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }

    /**
     * 在右下角加上水印文字后保存到相册
     */
    public static File addWaterToGallery(Context context, Bitmap bmp, String text) {
        // Draws on a mutable copy so the caller's bitmap is untouched; with null text the copy is
        // saved unchanged.
        Bitmap water = bmp.copy(Bitmap.Config.ARGB_8888, true);
        if (text != null) {
            Canvas canvas = new Canvas(water);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The text size is a twentieth of the width, with a floor of 18; for example, a 1080
            // px wide image gives 54.
            paint.setTextSize(Math.max(18, water.getWidth() / 20));
            paint.setColor(Color.parseColor("#aeffffff"));
            // Right-aligned 20 px from the right edge, with its baseline 20 px above the bottom.
            canvas.drawText(text, water.getWidth() - paint.measureText(text) - 20, water.getHeight() - 20, paint);
        }
        return saveImageToGallery(context, water);
    }
}
