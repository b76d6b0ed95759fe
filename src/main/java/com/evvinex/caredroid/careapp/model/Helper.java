/*
 * Links a server id to a person, by both the person's server id and local row id. It is stored in
 * the helpers table managed by HelperDao and can be passed as a Parcelable. Its local id is not
 * stored but recomputed from those three values. setParentLocalId does nothing, so the person link
 * is set only through the constructors or a parcel.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.HelperDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = HelperDao.class, tableName = "helpers")
public final class Helper extends BaseCachedModel implements Parcelable {
    // -- Attributes
    public static final String PERSON_ID = "person_id";

    public static final String PERSON_LOCAL_ID = "person_local_id";

    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    // -- Builder(s)
    public Helper(String id, String personId, long beloved) {
        super(id);
        mPersonId = personId;
        mPersonLocalId = beloved;
    }

    public static Helper create(String id, String personId, Reference beloved) {
        // Takes the person's local id from the reference.
        return create(id, personId, beloved.mLocalId);
    }

    public static Helper create(String id, String personId, long beloved) {
        return new Helper(id, personId, beloved);
    }

    public Helper() {
        super();
    }

    public Helper(String id) {
        super(id);
    }

    public Helper(Parcel parcel) {
        super(parcel);
        mPersonId = parcel.readString();
        mPersonLocalId = parcel.readLong();
    }

    // -- BaseCachedModel
    @Override
    public long getLocalId() {
        // Joins id, person id and person local id as text and hashes the result, e.g. "7" + "3" +
        // "12" gives "7312", whose hashCode goes through Math.abs and is widened to long; a null
        // id or person id joins as "null".
        return Math.abs((getId() + getPersonId() + String.valueOf(getPersonLocalId())).hashCode());
    }

    // -- public
    public String getPersonId() {
        return mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    // -- Models interfaces
    @Override
    public void setParentLocalId(Reference reference) {

    }

    // -- toString
    @Override
    public String toString() {
        // Appends to the base text; mPersonId is not included.
        return super.toString() + "Helper [mPersonLocalId=" + mPersonLocalId + "]\n";
    }

    // -- Parcelable
    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base part first, then person id and local id, the order in which the Parcel constructor
        // reads them back.
        super.writeToParcel(dest, flags);
        dest.writeString(mPersonId);
        dest.writeLong(mPersonLocalId);
    }

    public static final Creator<Helper> CREATOR = new Creator<Helper>() {
        @Override
        public Helper createFromParcel(Parcel parcel) {
            return new Helper(parcel);
        }

        @Override
        public Helper[] newArray(int size) {
            return new Helper[size];
        }
    };
}
