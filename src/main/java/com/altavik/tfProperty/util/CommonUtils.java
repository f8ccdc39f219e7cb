package com.altavik.tfProperty.util;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    private static final String HEADER_URL = "https://proprietor.example/v_11/file/img";

    //应用的图片目录，不存在则创建
    public static String getImageDirectory(Context context) {
        return getAppDirectory(context, "image");
    }

    //应用的下载目录，不存在则创建
    public static String getDownloadDirectory(Context context) {
        return getAppDirectory(context, "download");
    }

    private static String getAppDirectory(Context context, String name) {
        // Null when external storage is unavailable; the directory then falls back to one under
        // internal files.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 在图片目录中生成一个以当前时间命名、尚不存在的文件（只返回 File，不创建）
     */
    public static File getImageFile(boolean isCrop, Context context) {
        // Locale.US keeps the digits ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        String prefix = (isCrop ? "crop_" : "IMG_") + time;
        File dir = new File(getImageDirectory(context));
        File file = new File(dir, prefix + ".jpg");
        // Appends _1, _2 and so on until the name is free, for example IMG_<time>_1.jpg when two
        // calls land in the same millisecond.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, prefix + "_" + i + ".jpg");
        }
        return file;
    }

    //本地路径转成 file:// 地址，已带 scheme 的地址不变
    public static String changeSDCardPath(String path) {
        if (path == null || path.length() == 0 || path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return path;
        }
        return "file://" + path;
    }

    //头像/图片地址，width 与 height 必须放在最后（大图页面据此替换尺寸）
    public static String changeHeaderUrl(String picid, String token, String type, String width, String height) {
        // For example, width "200" and height "100" end the URL with &width=200&height=100.
        return HEADER_URL + "?picid=" + picid + "&access_token=" + token + "&type=" + type
                + "&width=" + width + "&height=" + height;
    }
}
