/*
 * Returns this app's versionCode from PackageManager, or 0 when the lookup throws, so 0 also means
 * unknown.
 */
package com.altavik.tfProperty.util;

import android.content.Context;

public class SystemUtils {

    //当前应用的 versionCode，失败返回 0
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
