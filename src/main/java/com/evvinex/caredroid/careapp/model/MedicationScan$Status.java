/*
 * Describes one scan status entry with an active flag, a dismissal timestamp string and a nested
 * Message, using Gson for JSON and Parcelable for in-process transfer. create() gives an active
 * instance. The no-argument constructor leaves mActive false and both references null. The Parcel
 * constructor mirrors writeToParcel field by field, so any added field must be written and read at
 * the same position.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;

public class MedicationScan$Status extends BaseModel implements Parcelable {
    public static final Parcelable.Creator<MedicationScan$Status> CREATOR = new Parcelable.Creator<MedicationScan$Status>() {
        @Override
        public final MedicationScan$Status createFromParcel(Parcel parcel) {
            return new MedicationScan$Status(parcel);
        }

        @Override
        public final MedicationScan$Status[] newArray(int size) {
            return new MedicationScan$Status[size];
        }
    };
    public static final String ACTIVE = "active";
    public static final String DISMISSED_AT = "dismissed_at";
    public static final String MESSAGE = "message";
    @SerializedName("active")
    public boolean mActive;
    @SerializedName("dismissed_at")
    public String mDismissedAt;
    @SerializedName("message")
    public MedicationScan$Message mMessage;

    public MedicationScan$Status() {
    }

    public static MedicationScan$Status create() {
        MedicationScan$Status status = new MedicationScan$Status();
        status.mActive = true;
        return status;
    }

    public static MedicationScan$Status deserialize(Reader reader) {
        // Returns whatever Gson yields, which is null for an empty document; unlike
        // BelovedsScanStatus.deserialize, there is no fallback to a new instance.
        return GsonFactory.getCacheFactory().fromJson(reader, MedicationScan$Status.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, MedicationScan$Status.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the boolean as an int, then the message, then mDismissedAt.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(IntExt.toInt(Boolean.valueOf(this.mActive)));
        // The nested message may be null; writeParcelable records that, and readParcelable in the
        // constructor then gives null back.
        parcel.writeParcelable(this.mMessage, flags);
        parcel.writeString(this.mDismissedAt);
    }

    MedicationScan$Status(Parcel parcel) {
        this.mActive = IntExt.toBoolean(parcel.readInt());
        this.mMessage = parcel.readParcelable(MedicationScan$Message.class.getClassLoader());
        this.mDismissedAt = parcel.readString();
    }
}
