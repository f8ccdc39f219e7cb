/*
 * Exposes the public static methods of a class to page scripts through prompt(). The constructor
 * builds a script that defines one stub per static method, and onProgressChanged loads it into
 * each page. Each stub sends its call as JSON text, and onJsPrompt runs the matching method
 * through invoke and answers with the JSON result.
 */
package com.altavik.tfProperty.common.web;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 把 injectedCls 的 public static 方法以 injectedName 注入到网页：网页中的调用经 prompt() 传到这里执行，
 * prompt 的返回值就是方法的结果。
 */
public class InjectedChromeClient extends WebChromeClient {
    private static final String TAG = "InjectedChromeClient";

    private final String mInjectedName;
    private final Class mInjectedCls;
    private final String mInjectJs;
    private boolean mIsInjected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        mInjectedName = injectedName;
        mInjectedCls = injectedCls;
        StringBuilder js = new StringBuilder("javascript:(function(){if(window." + injectedName + ")return;var b={};");
        for (Method method : injectedCls.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                // A stub sends {obj, method, args} and returns the result field of the reply, so a
                // Java return value of 5 reaches the page as 5.
                js.append("b.").append(method.getName()).append("=function(){return JSON.parse(prompt(JSON.stringify({obj:'")
                        .append(injectedName).append("',method:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}))).result;};");
            }
        }
        mInjectJs = js.append("window.").append(injectedName).append("=b;})()").toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 新页面开始加载时重新注入
        if (newProgress <= 25) {
            // Progress at or below 25 counts as a new page; the next higher progress then injects
            // the script again.
            mIsInjected = false;
        } else if (!mIsInjected) {
            view.loadUrl(mInjectJs);
            mIsInjected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            JSONObject call = new JSONObject(message);
            // Valid JSON that names another object gets the default prompt handling; text that is
            // not JSON throws and is answered in the catch block.
            if (!mInjectedName.equals(call.optString("obj"))) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
            result.confirm(invoke(call.getString("method"), call.getJSONArray("args")));
        } catch (Exception e) {
            Log.e(TAG, "js call failed: " + message, e);
            // Answering with a null result keeps the stub's JSON.parse working after any failure.
            result.confirm("{\"result\":null}");
        }
        return true;
    }

    private String invoke(String name, JSONArray args) throws Exception {
        for (Method method : mInjectedCls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Methods are matched only by name, static modifier and argument count.
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers()) || types.length != args.length()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class || types[i] == Integer.class) {
                    values[i] = args.getInt(i);
                } else if (types[i] == long.class || types[i] == Long.class) {
                    values[i] = args.getLong(i);
                } else if (types[i] == double.class || types[i] == Double.class) {
                    values[i] = args.getDouble(i);
                } else if (types[i] == boolean.class || types[i] == Boolean.class) {
                    values[i] = args.getBoolean(i);
                } else {
                    // Any other parameter type gets the argument as a string, or null for JSON
                    // null.
                    values[i] = args.isNull(i) ? null : args.getString(i);
                }
            }
            // A void method yields null, which removes the result key, so the stub returns
            // undefined.
            return new JSONObject().put("result", method.invoke(null, values)).toString();
        }
        throw new NoSuchMethodException(name);
    }
}
