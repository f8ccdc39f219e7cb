/*
 * Detects MIUI, EMUI and Flyme builds by reading system properties through reflection on every
 * call.
 */
package com.altavik.tfProperty.util;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

//通过系统属性判断 ROM 类型（每次调用都重新读取）
public class RomUtil {

    public static boolean isMIUI() {
        // Any non-empty value counts; a failed read gives null, which TextUtils.isEmpty also
        // treats as absent.
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getProp("ro.build.version.emui"));
    }

    public static boolean isFlyme() {
        String id = getProp("ro.build.display.id");
        // Lowercasing with Locale.US keeps the match independent of the device locale.
        return id != null && id.toLowerCase(Locale.US).contains("flyme");
    }

    //反射读取 android.os.SystemProperties，失败返回 null
    private static String getProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable e) {
            return null;
        }
    }
}
