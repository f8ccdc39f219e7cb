/*
 * Measures a file, or a directory by summing its files recursively, and reports the size in bytes,
 * KB, MB or GB rounded half-up to two decimals.
 */
package com.altavik.tfProperty.util;

import java.io.File;
import java.math.BigDecimal;

public class FileSizeUtils {

    /**
     * 文件或目录（递归）的大小，unit: 1=B 2=KB 3=MB 4=GB，保留两位小数；路径不存在返回 0
     */
    public static double getFileOrFilesSize(String path, int unit) {
        if (path == null) {
            return 0;
        }
        // Clamps unit to 1..4, so 0 or less means bytes and above 4 means GB; unit 3 gives power
        // 2, so 3145728 bytes become 3.0.
        int power = Math.max(0, Math.min(unit, 4) - 1);
        double size = sizeOf(new File(path)) / Math.pow(1024, power);
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        // An unreadable directory lists as null and counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                total += sizeOf(f);
            }
        }
        return total;
    }
}
