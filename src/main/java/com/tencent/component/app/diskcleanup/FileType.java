package com.tencent.component.app.diskcleanup;

import com.tencent.component.utils.FileUtils;

import java.io.File;
import java.io.Serializable;

/**
 * The files of one folder with a given suffix (null = all files), their limits and the size and
 * count last measured by the cleaner.
 */
public class FileType implements Serializable {
    private final String dir;
    private final String suffix;
    private final long fileSizeMax;
    private final int fileCountMax;
    /**
     * Written only through the setters. Both stay 0 until measured, and cleanup never resets them.
     */
    private long fileSize;
    private int fileCount;

    public FileType(String dir, String suffix, long fileSizeMax, int fileCountMax) {
        this.dir = dir;
        this.suffix = suffix;
        this.fileSizeMax = fileSizeMax;
        this.fileCountMax = fileCountMax;
    }

    public String getDir() {
        return dir;
    }

    public String getSuffix() {
        return suffix;
    }

    public long getFileSizeMax() {
        return fileSizeMax;
    }

    public int getFileCountMax() {
        return fileCountMax;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    /**
     * Deletes the matching files; true when all of them went. The measured size and count are
     * left as they were (the background cleaner adds up the sizes from before the cleaning).
     */
    public boolean cleanup() {
        // No matching files, or an unreadable folder, leaves this true.
        boolean deleted = true;
        for (File file : FileUtils.listFiles(new File(dir), suffix)) {
            // &= rather than && so one failed delete does not stop the rest being tried.
            deleted &= file.delete();
        }
        return deleted;
    }

    @Override
    public String toString() {
        return dir + "/*" + (suffix == null ? "" : suffix) + " size=" + fileSize + "/" + fileSizeMax
                + " count=" + fileCount + "/" + fileCountMax;
    }
}
