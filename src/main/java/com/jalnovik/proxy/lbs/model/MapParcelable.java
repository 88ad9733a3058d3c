/*
 * Carries a Map of Integer to String across a Parcel. writeToParcel writes the entry count, then
 * each key and value in turn, and CREATOR reads the count and that many pairs back into a new
 * HashMap. The constructor keeps the given map itself, so getSingleMap returns that same object.
 */
package com.jalnovik.proxy.lbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of int keys to strings that rides in an intent.
 */
public class MapParcelable implements Parcelable {
    private final Map<Integer, String> map;

    public MapParcelable(Map<Integer, String> map) {
        this.map = map;
    }

    public Map<Integer, String> getSingleMap() {
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(map.size());
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            // A null key fails here when unboxed; null values pass through writeString and read
            // back as null.
            dest.writeInt(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<MapParcelable> CREATOR = new Parcelable.Creator<MapParcelable>() {
        public MapParcelable createFromParcel(Parcel in) {
            Map<Integer, String> map = new HashMap<Integer, String>();
            // A count of zero or less reads no pairs and yields an empty map.
            for (int i = in.readInt(); i > 0; i--) {
                map.put(in.readInt(), in.readString());
            }
            return new MapParcelable(map);
        }

        public MapParcelable[] newArray(int size) {
            return new MapParcelable[size];
        }
    };
}
