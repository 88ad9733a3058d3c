// Stand-in for the Apache HTTP library's EncodingUtils: bytes to text in a named charset.
package org.apache.support.http.util;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {
    public static String getString(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            // as the library does: an unknown charset falls back to the default one
            return new String(data);
        }
    }
}
