/*
 * Empties a directory tree by deleting every file and subdirectory under the path depth-first,
 * while the top directory itself stays.
 */
package com.altavik.tfProperty.util;

import java.io.File;

public class DataCleanManager {

    //删除目录下的所有内容，保留目录本身
    public static void cleanCustomCache(String dirPath) {
        if (dirPath == null) {
            return;
        }
        deleteContents(new File(dirPath));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a readable directory, which ends the walk
        // quietly.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children go first because File.delete fails on a non-empty directory.
                deleteContents(f);
            }
            f.delete();
        }
    }
}
