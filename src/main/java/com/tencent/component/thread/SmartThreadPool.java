package com.tencent.component.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pools; the heavy pool runs work too long for the callers' threads.
 */
public class SmartThreadPool {
    /**
     * Four fixed threads; further tasks wait in an unbounded queue and are never rejected.
     */
    private static final ExecutorService sHeavyThreadPool = Executors.newFixedThreadPool(4);

    public static ExecutorService getHeavyThreadPool() {
        return sHeavyThreadPool;
    }
}
