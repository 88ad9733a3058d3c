package com.tencent.component.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Sizes and counts of the files directly in a folder (subfolders are not entered).
 */
public class FileUtils {
    /**
     * The files directly in dir whose name ends with suffix (all of them when suffix is null);
     * none when dir is not a readable folder.
     */
    public static File[] listFiles(File dir, final String suffix) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // isFile leaves out subfolders. The suffix test is case-sensitive, so ".JPG" does
                // not match ".jpg".
                return file.isFile() && (suffix == null || file.getName().endsWith(suffix));
            }
        });
        // listFiles gives null for a missing or unreadable folder.
        return files == null ? new File[0] : files;
    }

    public static long sizeOf(File dir, String suffix) {
        long size = 0;
        for (File file : listFiles(dir, suffix)) {
            size += sizeOf(file);
        }
        return size;
    }

    public static int countOf(File dir, String suffix) {
        return listFiles(dir, suffix).length;
    }

    /**
     * 0 for a file that has vanished in the meantime.
     */
    public static long sizeOf(File file) {
        return file.length();
    }
}
