/*
 * Wraps Log.d behind its own static isDebug switch, separate from the one in L.
 */
package com.altavik.tfProperty.util;

import android.util.Log;

//日志工具，isDebug 为 false 时不输出
public class MyLog {

    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
