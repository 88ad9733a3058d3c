// Stand-in for the WNS SDK's WUP packing helper: one JCE struct to bytes and back, with the Java
// serialization this project's JCE codec stand-in uses.
package com.tencent.wns.util;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class WupTool {
    public static byte[] encodeWup(JceStruct struct) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(struct);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("encode failed", e);
        }
    }

    public static <T extends JceStruct> T decodeWup(Class<T> type, byte[] data) {
        return type.cast(UniAttribute.readObject(data));
    }
}
