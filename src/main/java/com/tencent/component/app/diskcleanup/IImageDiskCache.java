package com.tencent.component.app.diskcleanup;

/**
 * The image disk cache's read counters, as the cleaner reports them.
 */
public interface IImageDiskCache {
    long getReadTimes();

    long getReadHitTimes();

    /**
     * Resets both read counters; a true return from reportImageHit is what allows it.
     */
    void clearAllTimes();
}
