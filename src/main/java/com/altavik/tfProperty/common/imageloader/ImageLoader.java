/*
 * Holds fixed settings for one image load, filled in through the nested Builder and read by the
 * loading strategy: the source as a URL or resource id, the target view, placeholder and error
 * images as ids or drawables, a scale type, and whether results are reported.
 */
package com.altavik.tfProperty.common.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 一次图片加载的参数，由 Builder 创建
 */
public class ImageLoader {
    /**
     * url is null and resId is 0 when not set; GlideImageLoaderStrategy uses resId only when url
     * is null.
     */
    private final String url;
    private final int resId;
    private final ImageView imgView;
    /**
     * Zero and null mean no placeholder or error image; a resource id and a drawable may both be
     * set.
     */
    private final int placeHolder;
    private final int errorHolder;
    private final Drawable placeDrawable;
    private final Drawable errorDrawable;
    private final int scaleType;
    private final boolean callback;

    /**
     * Copies each builder field, so calling builder setters afterwards does not change a loader
     * already built.
     */
    private ImageLoader(Builder builder) {
        url = builder.url;
        resId = builder.resId;
        imgView = builder.imgView;
        placeHolder = builder.placeHolder;
        errorHolder = builder.errorHolder;
        placeDrawable = builder.placeDrawable;
        errorDrawable = builder.errorDrawable;
        scaleType = builder.scaleType;
        callback = builder.callback;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    public int getErrorHolder() {
        return errorHolder;
    }

    public Drawable getPlaceDrawable() {
        return placeDrawable;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    /**
     * -1 保持 ImageView 自己的缩放方式，0 centerCrop，1 fitCenter
     */
    public int getScaleType() {
        return scaleType;
    }

    /**
     * 是否把加载结果回调给 OnImageLoadingListener
     */
    public boolean isCallback() {
        return callback;
    }

    /**
     * The defaults are no source, no view, no placeholders, scale type -1 and callbacks on, so a
     * plain build keeps the view's own scaling and still reports results.
     */
    public static class Builder {
        private String url;
        private int resId;
        private ImageView imgView;
        private int placeHolder;
        private int errorHolder;
        private Drawable placeDrawable;
        private Drawable errorDrawable;
        private int scaleType = -1;
        /**
         * Callbacks are on unless callback(false) is called, which keeps a load away from the
         * shared listener.
         */
        private boolean callback = true;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder resId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        public Builder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder errorHolder(int errorHolder) {
            this.errorHolder = errorHolder;
            return this;
        }

        public Builder placeDrawable(Drawable placeDrawable) {
            this.placeDrawable = placeDrawable;
            return this;
        }

        public Builder errorDrawable(Drawable errorDrawable) {
            this.errorDrawable = errorDrawable;
            return this;
        }

        public Builder scaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder callback(boolean callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Performs no checks: a loader without a view or a source is built as is.
         */
        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
