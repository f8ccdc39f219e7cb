/*
 * Returns the absolute path of a named folder under the external storage root, creating it and any
 * missing parents first.
 */
package com.altavik.tfProperty.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    //外部存储根目录下的文件夹，不存在则创建
    public static String getExtraPath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
