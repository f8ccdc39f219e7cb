/*
 * Wraps Log.i and Log.e behind the shared static isDebug switch, which any caller can flip at run
 * time to silence both.
 */
package com.altavik.tfProperty.util;

import android.util.Log;

//日志工具，isDebug 为 false 时不输出
public class L {

    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
