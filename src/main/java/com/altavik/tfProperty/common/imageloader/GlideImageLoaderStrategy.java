/*
 * Builds Glide requests from an ImageLoader: a display request into the loader's ImageView, a
 * bitmap request into a target the caller supplies, and a download-only request that reports the
 * cached file. Options are applied only when the loader sets them, so zero ids, null drawables and
 * other scale types leave Glide's defaults. One listener field serves every display request made
 * through this instance.
 */
package com.altavik.tfProperty.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 用 Glide 加载图片
 */
public class GlideImageLoaderStrategy implements BaseImageLoaderStrategy {

    private OnImageLoadingListener mListener;

    /**
     * 图片加载结果的回调（ImageLoader.callback 为 true 时）
     */
    public interface OnImageLoadingListener {
        void onSuccess(String model, GlideDrawable resource);

        void onError(String model);
    }

    public void setOnImageLoadingListener(OnImageLoadingListener listener) {
        mListener = listener;
    }

    @Override
    public void loadImage(Context ctx, ImageLoader loader) {
        // A resource id is used only when no URL is set and the id is nonzero; otherwise the URL
        // is loaded, even when it is null.
        DrawableRequestBuilder<?> request = loader.getUrl() == null && loader.getResId() != 0
                ? Glide.with(ctx).load(loader.getResId()) : Glide.with(ctx).load(loader.getUrl());
        if (loader.getPlaceHolder() != 0) request.placeholder(loader.getPlaceHolder());
        if (loader.getPlaceDrawable() != null) request.placeholder(loader.getPlaceDrawable());
        if (loader.getErrorHolder() != 0) request.error(loader.getErrorHolder());
        if (loader.getErrorDrawable() != null) request.error(loader.getErrorDrawable());
        if (loader.getScaleType() == 0) request.centerCrop();
        if (loader.getScaleType() == 1) request.fitCenter();
        if (loader.isCallback()) {
            // The listener field is read when a load finishes, not when the request is built, so a
            // listener set later still receives the result.
            request.listener(new RequestListener<Object, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (mListener != null) mListener.onError(String.valueOf(model));
                    // Returning false lets Glide go on to show the error image or the loaded image
                    // on the view as usual.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (mListener != null) mListener.onSuccess(String.valueOf(model), resource);
                    return false;
                }
            });
        }
        request.into(loader.getImgView());
    }

    @Override
    public void loadShareImage(Context ctx, ImageLoader loader, BitmapImageViewTarget target) {
        // Always loads the URL as a bitmap; the resource id, scale type and callback flag are not
        // applied here.
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(ctx).load(loader.getUrl()).asBitmap();
        if (loader.getPlaceHolder() != 0) request.placeholder(loader.getPlaceHolder());
        if (loader.getPlaceDrawable() != null) request.placeholder(loader.getPlaceDrawable());
        if (loader.getErrorHolder() != 0) request.error(loader.getErrorHolder());
        if (loader.getErrorDrawable() != null) request.error(loader.getErrorDrawable());
        request.into(target);
    }

    /**
     * 下载图片到 Glide 的磁盘缓存，回调缓存文件的路径和图片
     */
    @Override
    public void downloadImage(Context mContext, final String imgurl, final DownloadDelegate delegate) {
        Glide.with(mContext).load(imgurl).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                // The file is decoded to check that it is an image; a file that does not decode is
                // reported as a failure with the original URL.
                Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                if (bitmap == null) {
                    delegate.onFailed(imgurl);
                } else {
                    delegate.onSuccess(resource.getAbsolutePath(), bitmap);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                delegate.onFailed(imgurl);
            }
        });
    }
}
