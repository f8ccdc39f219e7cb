/*
 * Declares how an image-loading strategy loads an image into a view, loads one through a supplied
 * Glide bitmap target, and downloads a bitmap by URL, reporting through a callback.
 */
package com.altavik.tfProperty.common.imageloader;

import android.content.Context;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * 图片load策略接口
 */

public interface BaseImageLoaderStrategy {
    void loadImage(Context ctx, ImageLoader loader);

    void loadShareImage(Context ctx, ImageLoader loader, BitmapImageViewTarget target);

    void downloadImage(Context mContext, String imgurl, DownloadDelegate delegate);
}
