/*
 * Wraps an Android Bundle so that reading a value never throws to the caller. Each getter forwards
 * to the matching Bundle method inside a try block and catches any Exception, returning a fallback
 * instead. The fallback is usually zero, false or null, and for the boolean and byte overloads it
 * is the caller's default. Most getters log the failure through LogUtil first. A few members skip
 * the try block and let failures propagate: clear, getInternalBundle and toString.
 */
package com.tencent.component.app.common;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import com.tencent.component.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SafeBundle
{
    private final String TAG = SafeBundle.class.getSimpleName();
    /**
     * The constructor does not null-check this field, so a null bundle makes every guarded getter
     * return its fallback, because the resulting NullPointerException is caught like any other
     * Exception.
     */
    Bundle mBundle;

    public SafeBundle(Bundle bundle)
    {
        this.mBundle = bundle;
    }

    /**
     * Not wrapped in try, so an exception from the bundle reaches the caller, including the
     * NullPointerException from a null bundle.
     */
    public void clear()
    {
        this.mBundle.clear();
    }

    /**
     * Hands out the wrapped object itself, so changes made through it are seen by this wrapper,
     * and reads made through it get none of the fallbacks.
     */
    public Bundle getInternalBundle()
    {
        return this.mBundle;
    }

    public boolean getBoolean(String key)
    {
        // The fallback false is also what an absent key yields, so the caller cannot tell a
        // failure from a missing entry. The boolean, byte and one-argument char getters swallow
        // the exception without logging. The others log it first.
        boolean value = false;
        try
        {
            value = this.mBundle.getBoolean(key);
        }
        catch (Exception e)
        {
        }
        return value;
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        // Starting from defaultValue means a thrown exception still returns the caller's default,
        // not false.
        boolean value = defaultValue;
        try
        {
            value = this.mBundle.getBoolean(key, defaultValue);
        }
        catch (Exception e)
        {
        }
        return value;
    }

    public byte getByte(String key)
    {
        byte value = 0;
        try
        {
            value = this.mBundle.getByte(key);
        }
        catch (Exception e)
        {
        }
        return value;
    }

    public Byte getByte(String key, byte defaultValue)
    {
        // Boxed with Byte.valueOf, so the result is never null. For example, getByte("k", (byte)
        // 7) on a failing bundle returns 7.
        byte value = defaultValue;
        try
        {
            value = this.mBundle.getByte(key, defaultValue);
        }
        catch (Exception e)
        {
        }
        return Byte.valueOf(value);
    }

    public char getChar(String key)
    {
        char value = '\000';
        try
        {
            value = this.mBundle.getChar(key);
        }
        catch (Exception e)
        {
        }
        return value;
    }

    public char getChar(String key, char defaultValue)
    {
        // Unlike the boolean and byte overloads, a failure here returns '\000' rather than
        // defaultValue. For example, getChar("k", 'x') on a failing bundle gives '\000'.
        char value;
        try
        {
            value = this.mBundle.getChar(key, defaultValue);
        }
        catch (Exception e)
        {
            // Every logging path writes this same text without the key, so only the exception
            // string tells two failures apart.
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = '\000';
        }
        return value;
    }

    public short getShort(String key)
    {
        short value;
        try
        {
            value = this.mBundle.getShort(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = 0;
        }
        return value;
    }

    public short getShort(String key, short defaultValue)
    {
        // A failure returns 0, not defaultValue. For example, getShort("k", (short) 5) on a
        // failing bundle gives 0.
        short value;
        try
        {
            value = this.mBundle.getShort(key, defaultValue);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = 0;
        }
        return value;
    }

    public float getFloat(String key)
    {
        float value;
        try
        {
            value = this.mBundle.getFloat(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = 0.0F;
        }
        return value;
    }

    public float getFloat(String key, float defaultValue)
    {
        // As with getShort, an exception yields 0.0F regardless of defaultValue.
        float value;
        try
        {
            value = this.mBundle.getFloat(key, defaultValue);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = 0.0F;
        }
        return value;
    }

    public CharSequence getCharSequence(String key)
    {   
        CharSequence value;
        try
        {
            value = this.mBundle.getCharSequence(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public CharSequence getCharSequence(String key, CharSequence defaultValue)
    {
        // An exception yields null rather than defaultValue, so callers that pass a non-null
        // default may still receive null.
        CharSequence value;
        try
        {
            value = this.mBundle.getCharSequence(key, defaultValue);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }


    public Size getSize(String key)
    {
        // A null result means either an absent key or a caught failure. This also holds for the
        // other object and array getters below.
        Size value;
        try
        {
            value = this.mBundle.getSize(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public SizeF getSizeF(String key)
    {
        SizeF value;
        try
        {
            value = this.mBundle.getSizeF(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public Bundle getBundle(String key)
    {
        Bundle value;
        try
        {
            value = this.mBundle.getBundle(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public <T extends Parcelable> T getParcelable(String key)
    {
        // The cast to T is unchecked and erased here. A value of the wrong Parcelable type
        // therefore surfaces as a ClassCastException at the caller's assignment, outside this try
        // block.
        Parcelable value;
        try
        {
            value = this.mBundle.getParcelable(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return (T) value;
    }

    public Parcelable[] getParcelableArray(String key)
    {
        Parcelable[] value;
        try
        {
            value = this.mBundle.getParcelableArray(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }


    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key)
    {
        // Raw list returned as ArrayList<T> without checking its elements. A mismatch shows up
        // only when the caller reads an element.
        ArrayList value;
        try
        {
            value = this.mBundle.getParcelableArrayList(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }


    public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(String key)
    {   
        // Raw SparseArray returned unchecked, as with getParcelableArrayList.
        SparseArray value;
        try
        {
            value = this.mBundle.getSparseParcelableArray(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }


    public Serializable getSerializable(String key)
    {
        Serializable value;
        try
        {
            value = this.mBundle.getSerializable(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public ArrayList<Integer> getIntegerArrayList(String key)
    {
        ArrayList<Integer> value;
        try
        {
            value = this.mBundle.getIntegerArrayList(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public ArrayList<String> getStringArrayList(String key)
    {
        ArrayList<String> value;
        try
        {
            value = this.mBundle.getStringArrayList(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public ArrayList<CharSequence> getCharSequenceArrayList(String key)
    {
        ArrayList<CharSequence> value;
        try
        {
            value = this.mBundle.getCharSequenceArrayList(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public boolean[] getBooleanArray(String key)
    {
        boolean[] value;
        try
        {
            value = this.mBundle.getBooleanArray(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public byte[] getByteArray(String key)
    {
        byte[] value;
        try
        {
            value = this.mBundle.getByteArray(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public short[] getShortArray(String key)
    {
        short[] value;
        try
        {
            value = this.mBundle.getShortArray(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public char[] getCharArray(String key)
    {
        char[] value;
        try
        {
            value = this.mBundle.getCharArray(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public float[] getFloatArray(String key)
    {
        float[] value;
        try
        {
            value = this.mBundle.getFloatArray(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public CharSequence[] getCharSequenceArray(String key)
    {
        CharSequence[] value;
        try
        {
            value = this.mBundle.getCharSequenceArray(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public IBinder getBinder(String key)
    {
        IBinder value;
        try
        {
            value = this.mBundle.getBinder(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public int getInt(String key)
    {
        int value;
        try
        {
            value = this.mBundle.getInt(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = 0;
        }
        return value;
    }

    public String getString(String key)
    {
        String value;
        try
        {
            value = this.mBundle.getString(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }

    public boolean containsKey(String key)
    {
        // false on failure, indistinguishable from the key being absent.
        boolean value;
        try
        {
            value = this.mBundle.containsKey(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = false;
        }
        return value;
    }
    
    public Object get(String key)
    {
        // Returns whatever object is stored, of any type, or null for an absent key or a failure.
        Object value;
        try
        {
            value = this.mBundle.get(key);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
            value = null;
        }
        return value;
    }
    
    public void readFromParcel(Parcel parcel)
    {
        // Loads the parcel's data into the wrapped bundle. A failure is logged with the same
        // getter text and not rethrown, so the caller gets no signal that the read failed.
        try
        {
            this.mBundle.readFromParcel(parcel);
        }
        catch (Exception e)
        {
            LogUtil.e(this.TAG, "get bundle value failed " + e.toString());
        }
    }
    
    /**
     * The lock is held only while formatting. The getters take no lock. Like clear, this method is
     * unguarded, so a null bundle throws here.
     */
    @Override
    public synchronized String toString()
    {
        return this.mBundle.toString();
    }
}
