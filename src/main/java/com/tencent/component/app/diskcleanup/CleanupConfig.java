package com.tencent.component.app.diskcleanup;

import java.io.Serializable;
import java.util.List;

/**
 * What a cleaner state looks after: its file types, how often it may clean (ms) and the size
 * under which the whole set counts as small enough to report.
 */
public class CleanupConfig implements Serializable {
    private final List<FileType> files;
    private final long cleanFreq;
    private final long fileSizeMax;

    /**
     * files is kept as given. cleanFreq is in milliseconds, and fileSizeMax applies to the whole
     * set, apart from each FileType's own limit.
     */
    public CleanupConfig(List<FileType> files, long cleanFreq, long fileSizeMax) {
        this.files = files;
        this.cleanFreq = cleanFreq;
        this.fileSizeMax = fileSizeMax;
    }

    public List<FileType> getFiles() {
        return files;
    }

    public long getCleanFreq() {
        return cleanFreq;
    }

    public long getFileSizeMax() {
        return fileSizeMax;
    }
}
