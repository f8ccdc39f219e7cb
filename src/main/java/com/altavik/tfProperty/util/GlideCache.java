/*
 * Configures Glide as a GlideModule: images are decoded as ARGB_8888 and the disk cache is kept in
 * the directory given by CommonUtils.getImageDirectory, capped at 500 MB.
 */
package com.altavik.tfProperty.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideCache implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

//       解码格式使用ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

//        添加磁盘缓存
//        设置磁盘缓存大小为500m
        String path = CommonUtils.getImageDirectory(context);
        // 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
        int cacheSize = 500 * 1024 * 1024;
        builder.setDiskCache(new DiskLruCacheFactory(path, cacheSize));

    }

    /**
     * Nothing is registered here, so Glide keeps its default components.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {

    }

}
