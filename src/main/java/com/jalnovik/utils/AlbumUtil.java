package com.jalnovik.utils;

import android.os.Environment;

import java.io.File;

/**
 * The path is fixed once at class load; the folder is not created here.
 */
public class AlbumUtil {
    /** The album folder that saved pictures go to, ending with a separator. */
    public static final String ALBUM_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + File.separator + "Qzone" + File.separator;
}
