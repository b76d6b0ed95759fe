/*
 * Abstract cached model that adds a single string type tag, stored under the "type" key for Gson
 * and the "type" column for ORMLite. It carries the tag through Parcel round trips after the base
 * class's own fields.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public abstract class MutableEntry extends BaseCachedModel implements Parcelable {

    public static final String TYPE = "type";

    public enum Type {
        JournalEntry
    }

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    public String mType;

    public MutableEntry() {
        super();
    }

    public MutableEntry(long localId) {
        super(localId);
    }

    public MutableEntry(String id) {
        super(id);
    }

    /**
     * Reads the base fields first and the type last, mirroring writeToParcel; a subclass must
     * append its own fields after this call, in the same order it writes them.
     */
    public MutableEntry(Parcel in) {
        super(in);

        mType = in.readString();
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("MutableEntry [mType=").append(mType).append("]\n");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(mType);
    }
}
