package com.jalnovik.proxy.browser;

/**
 * Constants shared by the web screens.
 */
public interface QzoneWebBaseConstants {
}
