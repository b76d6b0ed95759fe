/*
 * Model for an invitation. ORMLite keeps it in the invitations table, and Android passes it
 * between components as a Parcelable. The three-argument constructor builds a new invitation for a
 * person from its text and one of the TYPE constants, and stamps it with the current UTC time.
 * mSelected lives only in memory and in parcels, because it has no database column. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, after the base class has
 * handled its part.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InvitationDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the invitations table and uses InvitationDao for its queries.
 */
@DatabaseTable(tableName = "invitations", daoClass = InvitationDao.class)
public class Invitation extends BaseCachedModel implements Parcelable {

    // Constants
    public static final String CONTENT = "content";
    public static final String MESSAGE = "message";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String TIMESTAMP = "timestamp";
    public static final String TYPE = "invitation_type";

    /**
     * Values for mType, which is stored as an int column.
     */
    public static final int TYPE_HELPERS = 0;
    public static final int TYPE_BELOVED_HELPER = 1;
    public static final int TYPE_BELOVED_INVITATION = 2;

    // Properties
    @SerializedName("message")
    @DatabaseField(columnName = CONTENT)
    public String mContent;
    /**
     * Holds one of the TYPE constants above, either set at creation or read from the
     * invitation_type column.
     */
    @DatabaseField(columnName = TYPE)
    public int mType;
    /**
     * Local row id of the person the invitation is for. The column declares a default of -1.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, defaultValue = "-1")
    public long mForPersonId;

    @DatabaseField(columnName = TIMESTAMP)
    public String mTimestamp;
    /**
     * This field has no DatabaseField annotation, so the table does not store it. It survives a
     * trip through a Parcel, but not a save and reload.
     */
    public boolean mSelected;

    public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in);
        }

        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };

    /**********************************************
     * Public
     **********************************************/

    public Invitation(@SuppressWarnings("SameParameterValue") String remoteId) {
        super(remoteId);
    }

    /**
     * Must mirror writeToParcel field for field. mSelected is read back from one byte, where any
     * non-zero value means true.
     */
    public Invitation(Parcel parcel) {
        super(parcel);
        mContent = parcel.readString();
        mType = parcel.readInt();
        mForPersonId = parcel.readLong();
        mTimestamp = parcel.readString();
        mSelected = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mContent);
        dest.writeInt(mType);
        dest.writeLong(mForPersonId);
        dest.writeString(mTimestamp);
        // The selection state is sent as a single byte, 1 for selected and 0 for not selected.
        dest.writeByte((byte) (mSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**********************************************
     * Getters / Setters.
     **********************************************/

    @Override
    public void setParentLocalId(@NonNull Reference parentReference) {
        // Not implemented
    }

    @NonNull
    public static Invitation create(@NonNull long forPersonId, @NonNull String content, int type) {
        return new Invitation(forPersonId, content, type);
    }

    /**
     * The base class gets its no-argument constructor implicitly here, so no remote id is set.
     */
    public Invitation(@NonNull long forPersonId, @NonNull String content, int type) {
        mForPersonId = forPersonId;
        mContent = content;
        mType = type;
        // The creation time is taken once, at construction; setTimestamp can replace it later.
        mTimestamp = DateUtils.getTimeNowUTCStr();
        // New invitations start unselected.
        mSelected = false;
    }

    public Invitation() {
        super();
    }

    /** Setters **/

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }

    public void setForPersonId(long personLocalId) {
        mForPersonId = personLocalId;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /** Getters **/

    public long getForPersonId() {
        return mForPersonId;
    }

    public String getContent() {
        return mContent;
    }

    public int getType() {
        return mType;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public String getTimestamp() {
        return mTimestamp;
    }
}
