package com.jalnovik.app;

/**
 * Fixed facts about this build that reports carry.
 */
public class AppConfig {
    /** The client's QUA: platform, product and build line. */
    public static final String QUA = "V1_AND_QZ_GAME";
}
