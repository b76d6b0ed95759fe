/*
 * Holds a local ID and a new-item flag, and writes them to a Parcel as a long followed by a byte
 * (1 for true, 0 for false). The Parcel constructor reads them back in that same order.
 * createForUpdate builds the case where the flag is false.
 */
package com.evvinex.caredroid.careapp.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reference to a local ID value, with a flag telling whether the referenced item is new.
 */
public class Reference implements Parcelable {

    public final long mLocalId;
    public final boolean mIsNew;

    public Reference(long localId, boolean isNew) {
        mLocalId = localId;
        mIsNew = isNew;
    }

    public static Reference createForUpdate(long localId) {
        return new Reference(localId, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mLocalId);
        dest.writeByte((byte) (mIsNew ? 1 : 0));
    }

    public static final Parcelable.Creator<Reference> CREATOR = new Parcelable.Creator<Reference>() {
        @Override
        public Reference createFromParcel(Parcel in) {
            return new Reference(in);
        }

        @Override
        public Reference[] newArray(int size) {
            return new Reference[size];
        }
    };

    public Reference(Parcel in) {
        mLocalId = in.readLong();
        // Any non-zero byte reads as true, so only the 0 written for false restores false.
        mIsNew = in.readByte() != 0;
    }
}
