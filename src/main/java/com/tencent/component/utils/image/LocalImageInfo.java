/*
 * Carries an image path across a Parcel. writeToParcel writes only the path string, and CREATOR
 * rebuilds the object from that same string, so both sides must stay in the same field order.
 */
package com.tencent.component.utils.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image on the device.
 */
public class LocalImageInfo implements Parcelable {
    private final String path;

    public LocalImageInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Parcelable.Creator<LocalImageInfo> CREATOR = new Parcelable.Creator<LocalImageInfo>() {
        public LocalImageInfo createFromParcel(Parcel in) {
            // A null path written by writeString is read back as null.
            return new LocalImageInfo(in.readString());
        }

        public LocalImageInfo[] newArray(int size) {
            return new LocalImageInfo[size];
        }
    };
}
