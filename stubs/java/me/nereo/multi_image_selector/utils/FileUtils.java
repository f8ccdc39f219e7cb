// Stand-in for multi-image-selector's FileUtils: the Uri an installer is given for a file.
package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    /** Grants read access on the intent and returns the file's Uri; context may be null. */
    public static Uri restrictedAccess(Context context, Intent intent, File file) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Uri.fromFile(file);
    }
}
