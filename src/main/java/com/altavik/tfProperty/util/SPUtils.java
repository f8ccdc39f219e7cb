/*
 * Reads and writes single values in a named private SharedPreferences file, picking the typed
 * getter or putter from the runtime class of the default or value, and can wipe a file. Any other
 * type, including null, takes the string path through toString.
 */
package com.altavik.tfProperty.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    //按默认值的类型读取（String/Integer/Boolean/Float/Long）
    public static Object getSp(Context context, String file, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // The default decides which type is read, so it must match what was stored: reading an int
        // key with a String default throws ClassCastException inside SharedPreferences.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A Double default such as 1.5 lands here, and the value is read back as the string "1.5".
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void setSP(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background; the new value is visible to the next getSp at
        // once.
        editor.apply();
    }

    //清空整个文件
    public static void cleanAllSP(Context context, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
