/*
 * Keeps one shared, bounded, in-order record of messages, each stamped with the wall-clock time
 * and its level, oldest first.
 */
package com.tencent.component.debug.extra;

import java.util.ArrayDeque;

/**
 * Keeps the most recent messages (with their level) as extra information for debugging.
 */
public class ExtraInfoRecoder {
    private static final int MAX_MESSAGES = 100;
    private static final ExtraInfoRecoder sInstance = new ExtraInfoRecoder();
    private final ArrayDeque<String> messages = new ArrayDeque<String>();

    public static ExtraInfoRecoder getInstance() {
        return sInstance;
    }

    public synchronized void addMessage(String message, int level) {
        // The oldest message is dropped first, so the 101st message evicts the first and the size
        // stays at 100.
        if (messages.size() == MAX_MESSAGES) {
            messages.removeFirst();
        }
        messages.addLast(System.currentTimeMillis() + " " + level + " " + message);
    }
}
