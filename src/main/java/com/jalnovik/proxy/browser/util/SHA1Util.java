/*
 * Hashes bytes with SHA-1 and writes the 20-byte digest as 40 lower-case hex digits. Each byte is
 * masked to 0 to 255 and padded to two digits, so byte 0x0a gives 0a. A missing algorithm surfaces
 * as IllegalStateException.
 */
package com.jalnovik.proxy.browser.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {
    /** Lower-case hex SHA-1 of the bytes. */
    public static String sha1Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
