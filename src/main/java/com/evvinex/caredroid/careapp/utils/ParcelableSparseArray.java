/*
 * Stores Parcelable values under int keys and moves them through a Parcel in three parts: the
 * entry count, then the key array, then the value array. writeToParcel and the Parcel constructor
 * must keep that same order. CREATOR sends unparcelling through that constructor along with the
 * class loader it is given.
 */
package com.evvinex.caredroid.careapp.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;

/**
 * Implementation for a SparseArray which supports Parcelable and generics.
 */
@SuppressWarnings("ConstantConditions")
public class ParcelableSparseArray<T extends Parcelable> extends SparseArray<T> implements Parcelable {

    public ParcelableSparseArray() {
    }

    public ParcelableSparseArray(Parcel in, ClassLoader loader) {
        // The count is read first because readIntArray fills an array of exactly this length.
        int size = in.readInt();
        int[] keys = new int[size];
        in.readIntArray(keys);
        Parcelable[] values = in.readParcelableArray(loader);
        // Pairs keys[i] with values[i]; the cast is unchecked, so a value of another Parcelable
        // type only fails when a caller later uses it as T.
        for (int i = 0; i < size; i++) {
            //noinspection unchecked
            put(keys[i], (T) values[i]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = size();
        int[] keys = new int[size];
        Parcelable[] values = new Parcelable[size];
        // Keys and values are copied in index order so that position i in both arrays belongs to
        // the same entry.
        for (int i = 0; i < size; i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }
        dest.writeInt(size);
        dest.writeIntArray(keys);
        dest.writeParcelableArray(values, flags);
    }

    public static final Creator<ParcelableSparseArray> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<ParcelableSparseArray>() {
        @Override
        public ParcelableSparseArray createFromParcel(Parcel source, ClassLoader loader) {
            return new ParcelableSparseArray(source, loader);
        }

        @Override
        public ParcelableSparseArray[] newArray(int size) {
            return new ParcelableSparseArray[size];
        }
    });
}
