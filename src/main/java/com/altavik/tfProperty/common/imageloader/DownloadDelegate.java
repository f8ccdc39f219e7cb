/*
 * Callback for an image download: the URL and bitmap on success, or a failure message.
 */
package com.altavik.tfProperty.common.imageloader;

import android.graphics.Bitmap;

/**
 * 图片下载回调
 */

public interface DownloadDelegate {
    void onSuccess(String url, Bitmap bitmap);

    void onFailed(String message);
}
