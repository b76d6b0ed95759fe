/*
 * Service is a person's service entry, cached with ORMLite in the services table and mapped to
 * JSON under the same key names, carrying a layout type and order, an image URL, title, body, and
 * an action text and URL. The static create methods choose a constructor: by server id, by person
 * local id, or with person local id 0. isLayoutBanner and isLayoutCard compare mLayout against the
 * two layout constants, and serialize produces JSON through the cache Gson. The Parcel form writes
 * the base fields first and then this class's fields, in an order the Parcel constructor mirrors.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.ServiceDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "services", daoClass = ServiceDao.class)
public class Service extends BaseCachedModel implements Parcelable {

    public static final String LAYOUT = "layout";
    public static final String NAME = "name";
    public static final String IMAGE_URL = "image_url";
    public static final String ACTION_URI = "action_url";
    public static final String ACTION_TEXT = "action_text";
    public static final String BODY = "body";
    public static final String TITLE = "title";
    public static final String LAYOUT_ORDER = "layout_order";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PERSON_ID = "person_id";
    public static final String PARTNER = "partner";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";

    public static final String LAYOUT_TYPE_CARD = "card";
    public static final String LAYOUT_TYPE_BANNER = "banner";

    /*
     * Known service names.
     */
    public interface Name {
        String PAYMENT_INFO = "payment_info";
    }

    /**
     * The column definition makes the column reference persons(_id) with cascading delete and
     * update, tying each row to a person row.
     */
    @SerializedName(PERSON_LOCAL_ID)
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long mPersonLocalId;

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;

    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;

    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;

    @SerializedName(NAME)
    @DatabaseField(columnName = NAME)
    public String mName;

    @SerializedName(LAYOUT)
    @DatabaseField(columnName = LAYOUT)
    public String mLayout;

    /**
     * Kept as a primitive int, so a JSON object without this key leaves it at 0.
     */
    @SerializedName(LAYOUT_ORDER)
    @DatabaseField(columnName = LAYOUT_ORDER)
    public int mLayoutOrder;

    @SerializedName(IMAGE_URL)
    @DatabaseField(columnName = IMAGE_URL)
    public String mImageUrl;

    @SerializedName(TITLE)
    @DatabaseField(columnName = TITLE)
    public String mTitle;

    @SerializedName(BODY)
    @DatabaseField(columnName = BODY)
    public String mBody;

    @SerializedName(ACTION_TEXT)
    @DatabaseField(columnName = ACTION_TEXT)
    public String mActionText;

    @SerializedName(ACTION_URI)
    @DatabaseField(columnName = ACTION_URI)
    public String mActionUrl;

    @SerializedName(PARTNER)
    @DatabaseField(columnName = PARTNER)
    private String mPartner;

    public static final String SERVICE_PHARMACY_PACKAGING = "pharmacy_packaging";

    public Service() {
        super();
    }

    public Service(String id) {
        super(id);
    }

    /**
     * Private, so the long overload is reached only through create(long) and create(), kept apart
     * from the public String constructor that takes an id.
     */
    private Service(long localId) {
        super();
        mPersonLocalId = localId;
    }

    public static Service create(String id) {
        return new Service(id);
    }

    public static Service create(long personLocalId) {
        return new Service(personLocalId);
    }

    /**
     * Gives a service whose person local id is 0, the same value the field holds by default.
     */
    public static Service create() {
        return new Service(0L);
    }

    /**
     * TextUtils.equals is null-safe, so a service with no layout is neither banner nor card.
     */
    public boolean isLayoutBanner() {
        return TextUtils.equals(mLayout, LAYOUT_TYPE_BANNER);
    }

    public boolean isLayoutCard() {
        return TextUtils.equals(mLayout, LAYOUT_TYPE_CARD);
    }

    public String getPersonId() {
        return mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    /**
     * Only the local id is taken from the reference; mPersonId is not touched.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.mLocalId;
    }

    public String getPartner() {
        return mPartner;
    }

    public String serialize() {
        // Serializes with the Service type adapter, so the output follows Service's
        // field mapping.
        return GsonFactory.getCacheFactory().toJson(this, Service.class);
    }

    /**
     * Returns whatever super.clone gives; if it throws CloneNotSupportedException, the exception
     * is swallowed and null is returned, so callers must handle null.
     */
    @Override
    public Object clone() {
        Object result = null;
        try {
            result = super.clone();
        } catch (CloneNotSupportedException e) {
            // ignore
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first; the thirteen fields that follow must be read back by
        // Service(Parcel) in this exact order and with matching types, or every later value
        // shifts.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mName);
        dest.writeString(mLayout);
        dest.writeInt(mLayoutOrder);
        dest.writeString(mImageUrl);
        dest.writeString(mTitle);
        dest.writeString(mBody);
        dest.writeString(mActionText);
        dest.writeString(mActionUrl);
        dest.writeString(mPartner);
    }

    protected Service(Parcel in) {
        // Reads the base fields through super first, matching writeToParcel, before this class's
        // thirteen fields.
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mName = in.readString();
        mLayout = in.readString();
        mLayoutOrder = in.readInt();
        mImageUrl = in.readString();
        mTitle = in.readString();
        mBody = in.readString();
        mActionText = in.readString();
        mActionUrl = in.readString();
        mPartner = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

}
