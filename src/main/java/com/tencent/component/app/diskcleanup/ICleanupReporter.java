package com.tencent.component.app.diskcleanup;

import java.util.Map;

/**
 * Receives the cleaner's daily report; handed in by the caller of Cleaner.makeCleaner.
 */
public interface ICleanupReporter {
    /**
     * @param sizes folder path -> total size of the files directly in it
     */
    void reportFileSize(Map<String, Long> sizes);

    /**
     * @return true when reported, so the image cache's counters may be cleared
     */
    boolean reportImageHit(long readTimes, long hitTimes);
}
