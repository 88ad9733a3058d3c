// Stand-in for the WUP UniAttribute of the JCE codec library: a named map of values, encoded
// with Java serialization.
package com.qq.jce.wup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class UniAttribute {
    private HashMap<String, Object> values = new HashMap<String, Object>();

    /** Java serialization keeps strings as they are, so there is no text encoding to choose. */
    public void setEncodeName(String encodeName) {
    }

    public <T> void put(String name, T value) {
        values.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        return (T) values.get(name);
    }

    /** The values were decoded already; the class loader was used then. */
    public <T> T get(String name, boolean checkType, ClassLoader loader) {
        return get(name);
    }

    public boolean containsKey(String name) {
        return values.containsKey(name);
    }

    public byte[] encode() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(values);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("encode failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] data) {
        values = (HashMap<String, Object>) readObject(data);
    }

    /** Reads one serialized object, resolving classes with this codec's class loader. */
    public static Object readObject(byte[] data) {
        try {
            ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("decode failed", e);
        }
    }

    private static class LoaderObjectInputStream extends ObjectInputStream {
        LoaderObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, UniAttribute.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
