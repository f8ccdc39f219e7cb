/*
 * Shows the user registration agreement in a WebView, with a confirm button that closes the
 * screen. If there is no network at creation, the base class's no-network content is used instead
 * and the WebView is never looked up, so webView stays null. The nested chrome client is built on
 * InjectedChromeClient with the name jsBridge and JsGetMethod. It turns JavaScript alerts into
 * toasts and puts each non-empty page title in the title bar.
 */
package com.altavik.tfProperty.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.altavik.tfProperty.R;
import com.altavik.tfProperty.common.CustomWebViewClient;
import com.altavik.tfProperty.common.web.InjectedChromeClient;
import com.altavik.tfProperty.common.web.JsGetMethod;
import com.altavik.tfProperty.user_defined.BaseActivity;
import com.altavik.tfProperty.util.NetUtils;
import com.altavik.tfProperty.util.T;

public class RemarkActivity extends BaseActivity {

        /**
         * Set at the start of onCreate, before initContent, because initView and the chrome client
         * use it for the dialog and the toasts.
         */
        private Context context;
        private WebView webView;
        private TextView confirm_button;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            context = this;
            // The network is checked only once, here; a connection lost later does not switch the
            // layout.
            if (!NetUtils.isConnected(getApplicationContext())) {
                setNoNetWorkContent("用户注册协议");
            } else {
                initContent();
            }
        }

        @Override
        protected void onDestroy() {
            // Hides and destroys the WebView before the activity is torn down. This is skipped when
            // the no-network layout was used.
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.destroy();
            }
            super.onDestroy();
        }

        @Override
        protected void initContent() {
            iniTitleLeftView("用户注册协议");
            setContentLayout(R.layout.activity_remark);
            initView();
        }

        private void initView() {
            app.showDialog(context);
            String url = "https://rules-test.example/download/rule.php";
            webView = (WebView) findViewById(R.id.webView);
            webView.setVisibility(View.VISIBLE);
            app.setMLayoutParam(webView,1f,1f);
            app.setMViewMargin(webView,0f,0f,0f,.173f);
            confirm_button= (TextView) findViewById(R.id.confirm_button);
            app.setMLayoutParam(confirm_button, .78f, .133f);
            app.setMTextSize(confirm_button, 16);
            WebSettings wSet = webView.getSettings();
            // LOAD_NO_CACHE makes each visit fetch the page from the network.
            wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
            wSet.setJavaScriptEnabled(true);
            wSet.setDefaultTextEncodingName("utf-8");
            wSet.setSupportZoom(true);
            wSet.setBuiltInZoomControls(true);
            wSet.setUseWideViewPort(true);
            wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wSet.setLoadWithOverviewMode(true);
            wSet.setPluginState(WebSettings.PluginState.ON);
            wSet.setUseWideViewPort(true);
            wSet.setAllowFileAccess(true);
            // setMixedContentMode is called only on SDK levels above 19; older levels keep their
            // default.
            if (Build.VERSION.SDK_INT > 19) {
                wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setWebViewClient(new CustomWebViewClient(context));
            // The chrome client's constructor receives the bridge name and class, and
            // InjectedChromeClient handles how they reach the page.
            webView.setWebChromeClient(new CustomChromeClient("jsBridge", JsGetMethod.class));
            webView.loadUrl(url);
            app.disMissDialog();
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        @Override
        protected void onRestoreState(Bundle savedInstanceState) {

        }

        @Override
        protected void onSaveState(Bundle outState) {
        }

        public class CustomChromeClient extends InjectedChromeClient {

            public CustomChromeClient(String injectedName, Class injectedCls) {
                super(injectedName, injectedCls);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (message != null) {
                    T.showShort(context, message);
                }
                // Cancelling the JsResult lets the page's alert call return. Returning true tells
                // the WebView not to show its own dialog, so the toast replaces it. A null message
                // only skips the toast.
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty title keeps the fixed agreement title set in initContent.
                if (!TextUtils.isEmpty(title)) {
                    iniTitleLeftView(title);
                }
            }
        }
    }
