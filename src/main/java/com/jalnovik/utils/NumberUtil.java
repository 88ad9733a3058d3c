package com.jalnovik.utils;

public class NumberUtil {
    /** The number in s, or the fallback when s holds none. */
    public static long parseLong(String s, long fallback) {
        try {
            // Null, blank or out-of-range text also yields the fallback.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
