package com.jalnovik.utils;

/**
 * What the X5 core offers on this device.
 */
public class QzTbsUtil {
    /**
     * One shared instance, made at class load.
     */
    private static final QzTbsUtil sInstance = new QzTbsUtil();

    public static QzTbsUtil getInstance() {
        return sInstance;
    }

    /** Whether TbsVideo can play a video. */
    public boolean canPlayTbsVideo() {
        // the X5 stand-in's TbsVideo always hands the video on to the platform's viewer
        return true;
    }
}
