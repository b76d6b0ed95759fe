package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.OfferDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An offer the server shows a person in a web page; the app stores whether the person completed
 * it and whether completing it must trigger the server.
 */
@DatabaseTable(tableName = "offers", daoClass = OfferDao.class)
public class Offer extends BaseCachedModel implements Parcelable {

    public static final String OFFER_ROOT = "offer";
    public static final String PERSON_ID = "person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String COMPLETED = "completed";
    public static final String NEED_TRIGGER = "need_trigger";

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    @SerializedName(COMPLETED)
    @DatabaseField(columnName = COMPLETED)
    public boolean mCompleted;

    @SerializedName(NEED_TRIGGER)
    @DatabaseField(columnName = NEED_TRIGGER)
    public boolean mNeedTrigger;

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    /**
     * Default constructor for GSON and ORMLite
     */
    public Offer() {
        super();
    }

    public Offer(Parcel in) {
        super(in);
        mPersonId = in.readString();
        mPersonLocalId = in.readLong();
        mCompleted = in.readByte() != 0;
        mNeedTrigger = in.readByte() != 0;
    }

    /**
     * The body posted to the server: the offer's state under the "offer" root.
     */
    public String serializeForPost() {
        final JsonObject offer = new JsonObject();
        offer.addProperty(SERVER_ID, mId);
        offer.addProperty(COMPLETED, mCompleted);
        offer.addProperty(NEED_TRIGGER, mNeedTrigger);
        final JsonObject root = new JsonObject();
        root.add(OFFER_ROOT, offer);
        return root.toString();
    }

    @Override
    public void setParentLocalId(Reference parent) {
        mPersonLocalId = parent.mLocalId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mPersonId);
        dest.writeLong(mPersonLocalId);
        dest.writeByte((byte) (mCompleted ? 1 : 0));
        dest.writeByte((byte) (mNeedTrigger ? 1 : 0));
    }
}
