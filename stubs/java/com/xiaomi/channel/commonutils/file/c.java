// Stand-in for the MiPush SDK's file helper c: external storage checks.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {

    /** True when external storage is mounted and writable. */
    public static boolean d() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
