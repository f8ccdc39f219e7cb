/*
 * Keeps link navigation inside the WebView: every URL a page tries to open is loaded into the same
 * view and reported as handled.
 */
package com.altavik.tfProperty.common;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内的链接继续在当前 WebView 中打开
 */
public class CustomWebViewClient extends WebViewClient {

    public CustomWebViewClient(Context context) {
        super();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
