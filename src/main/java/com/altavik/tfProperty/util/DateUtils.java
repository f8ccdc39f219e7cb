/*
 * Formats epoch milliseconds as yyyy-MM-dd HH:mm in the default zone; 0 under UTC gives 1970-01-01
 * 00:00.
 */
package com.altavik.tfProperty.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    //毫秒 -> yyyy-MM-dd HH:mm（默认时区）
    public static String formatDataTime2(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
