/*
 * Stores a typed name-value pair as a row in the metadatas table through ORMLite, with MetadataDao
 * as its DAO. The TYPE_* constants are known values for mType, and mValue holds the text stored
 * for that type. Instances can also be passed as Parcelables: the superclass's parcel data is
 * written and read first, then type and value.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "metadatas", daoClass = MetadataDao.class)
public class Metadata extends BaseCachedModel implements Parcelable {

    public static final String TYPE_MEDICATION_SCANS_STATUS = "medication_scans_status";
    public static final String TYPE_OPTIONS = "options";
    public static final String TYPE_TIMEZONE = "timezone";
    public static final String TYPE_CALENDAR = "calendar_query";
    public static final String TYPE_DRIVER_LICENSE_BARCODE = "driver_license_barcode";

    /**
     * Deprecated values below.
     */
    @Deprecated
    public static final String TYPE_OPTIONS_ORDER_REFILL_ON_MEDICATION = "order_refill_on_medications";
    @Deprecated
    public static final String TYPE_MEMBERSHIP_STATUS = "membership_status";

    /**
     * Used as the ORMLite column names of the two fields below, so changing either renames the
     * column.
     */
    public static final String TYPE = "type";
    public static final String VALUE = "value";

    @DatabaseField(columnName = Metadata.TYPE)
    public String mType;
    @DatabaseField(columnName = Metadata.VALUE)
    public String mValue;

    public static Metadata create() {
        return new Metadata();
    }

    /**
     * Sets only the type; mValue stays null until setValue is called.
     */
    public static Metadata create(String type) {
        Metadata metadata = Metadata.create();
        metadata.setType(type);
        return metadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public void setParentLocalId(Reference parentId) {

    }

    public void setType(String type) {
        mType = type;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Metadata{");
        sb.append("mType='").append(mType).append('\'');
        sb.append(", mValue='").append(mValue).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * The superclass data comes first, then type and value; the Parcel constructor reads in that
     * same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mType);
        dest.writeString(this.mValue);
    }

    public Metadata() {
    }

    public Metadata(String s) {
        super(s);
    }

    public Metadata(Parcel in) {
        super(in);
        mType = in.readString();
        mValue = in.readString();
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        public Metadata createFromParcel(Parcel source) {
            return new Metadata(source);
        }

        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

}
