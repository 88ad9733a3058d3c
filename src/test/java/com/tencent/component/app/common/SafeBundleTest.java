/*
 * Tests SafeBundle, a wrapper around an android Bundle. Over a good Bundle, its typed getters
 * return the stored values, or the Bundle's own answer for keys that are missing or of another
 * type. Over a null Bundle, or one whose unparcel throws, each read returns a fallback instead of
 * throwing, and some getters ignore the caller's default.
 */
package com.tencent.component.app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SafeBundleTest {
    @Test
    public void readsTypedValues() {
        Bundle b = new Bundle();
        b.putBoolean("z", true);
        b.putByte("b", (byte) 3);
        b.putChar("c", 'q');
        b.putShort("s", (short) 4);
        b.putFloat("f", 1.5f);
        b.putInt("i", 7);
        b.putString("t", "text");
        b.putByteArray("a", new byte[] {1, 2});
        b.putStringArrayList("l", new ArrayList<String>(Arrays.asList("x", "y")));
        SafeBundle sb = new SafeBundle(b);
        assertTrue(sb.getBoolean("z"));
        assertEquals(3, sb.getByte("b"));
        assertEquals('q', sb.getChar("c", 'x'));
        assertEquals(4, sb.getShort("s"));
        assertEquals(1.5f, sb.getFloat("f"), 0);
        assertEquals(7, sb.getInt("i"));
        assertEquals("text", sb.getString("t"));
        assertEquals("text", sb.getCharSequence("t", "d"));
        assertArrayEquals(new byte[] {1, 2}, sb.getByteArray("a"));
        assertEquals(Arrays.asList("x", "y"), sb.getStringArrayList("l"));
        // Absent or of another type: the Bundle answers the caller's default itself.
        assertEquals('x', sb.getChar("none", 'x'));
        assertEquals(9, sb.getShort("t", (short) 9));
        assertEquals("d", sb.getCharSequence("none", "d"));
        // getInt without a default gets 0 when the key holds a String.
        assertEquals(0, sb.getInt("t"));
    }

    @Test
    public void failedReadsFallBack() {
        // failing.get() runs again for every assertion, so each read meets a fresh failure rather
        // than an already unparcelled Bundle.
        for (Supplier<SafeBundle> failing : Arrays.<Supplier<SafeBundle>>asList(() -> new SafeBundle(null),
                SafeBundleTest::corrupt)) {
            assertNull(failing.get().get("k"));
            assertNull(failing.get().getString("k"));
            assertEquals(0, failing.get().getInt("k"));
            assertFalse(failing.get().containsKey("k"));
            // getBoolean and getByte keep the caller's default; the others drop it.
            assertTrue(failing.get().getBoolean("k", true));
            assertEquals(7, (byte) failing.get().getByte("k", (byte) 7));
            assertEquals(0, failing.get().getChar("k", 'x'));
            assertEquals(0, failing.get().getShort("k", (short) 5));
            assertEquals(0f, failing.get().getFloat("k", 2f), 0);
            assertNull(failing.get().getCharSequence("k", "d"));
        }
    }

    /**
     * A Bundle read from a parcel holding a value of unknown type: its first read throws (later
     * ones would not, so each read takes a new one).
     */
    private static SafeBundle corrupt() {
        Parcel parcel = Parcel.obtain();
        // The first int is a placeholder for the payload length; it is filled in once the end is
        // known.
        parcel.writeInt(0);
        parcel.writeInt(0x4C444E42); // BNDL
        parcel.writeInt(1);
        parcel.writeString("k");
        // -9 is written where the value's type tag goes, and readBundle has no reader for that
        // tag.
        parcel.writeInt(-9);
        int end = parcel.dataPosition();
        parcel.setDataPosition(0);
        // The length excludes the length and magic ints themselves, 8 bytes in all, and is written
        // over the placeholder at position 0.
        parcel.writeInt(end - 8);
        // readBundle only keeps the raw data, so construction succeeds and the bad tag throws on
        // the first read.
        parcel.setDataPosition(0);
        return new SafeBundle(parcel.readBundle());
    }
}
