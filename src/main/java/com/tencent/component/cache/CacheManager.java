package com.tencent.component.cache;

import android.content.Context;

import java.io.File;

public class CacheManager {
    /** The cache of temporary files, in the app's cache folder. */
    public static FileCacheService getTmpFileCacheService(Context context) {
        // A new service on each call; all of them share the same tmp folder.
        return new FileCacheService(new File(context.getCacheDir(), "tmp"));
    }

    public static class FileCacheService {
        private final File dir;

        FileCacheService(File dir) {
            this.dir = dir;
        }

        /** The path of the cache file with this name; its folder is made when missing. */
        public String getPath(String name) {
            // Runs on each call, so a folder deleted meanwhile is made again; a failure here is
            // not reported.
            dir.mkdirs();
            return new File(dir, name).getAbsolutePath();
        }
    }
}
