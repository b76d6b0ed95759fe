/*
 * One tracked value, stored as strings, in the measurements table and tied to a row in samples
 * through a cascading foreign key. The tracker name in mTracker and the type name in mType select
 * a DataType from the TrackingRegistry singleton, and the unit comes from that DataType. Gson and
 * ORMLite share the same column and key names. Parcelling adds these fields after
 * BaseCachedModel's own fields, in a fixed order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = MeasurementDao.class, tableName = "measurements")
public class Measurement extends BaseCachedModel implements Parcelable
{
    public static final String PARENT_LOCAL_ID = "parent_local_id";
    public static final String TRACKER         = "tracker";
    public static final String TYPE            = "type";
    public static final String VALUE           = "value";

    /**
     * The column definition makes this a foreign key to samples(_id): deleting a sample deletes
     * its measurements, and changing a sample's id updates this column.
     */
    @SerializedName(PARENT_LOCAL_ID)
    @DatabaseField(columnName = PARENT_LOCAL_ID, columnDefinition = "long references samples(_id) on delete cascade on update cascade")
    public long             mParentLocalId;

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    public String           mType;

    @SerializedName(VALUE)
    @DatabaseField(columnName = VALUE)
    public String           mValue;

    @SerializedName(TRACKER)
    @DatabaseField(columnName = TRACKER)
    public String           mTracker;

    public Measurement()
    {
    }

    /**
     * The parent id starts at 0 and is filled in later through one of the setParentLocalId
     * overloads.
     */
    public Measurement(final String type,
                       final String value,
                       final String tracker)
    {
        mType = type;
        mValue = value;
        mTracker = tracker;
        mParentLocalId = 0L;
    }

    /**
     * Looks up the tracker by mTracker, then asks it for the data type named by mType. The cast to
     * T is unchecked, so a mismatched T only fails where the caller assigns the result.
     */
    public <T extends DataType> T getDataType()
    {
        return (T) TrackingRegistry.getInstance().getTracker(mTracker).getDataType(mType);
    }

    public long getParentLocalId()
    {
        return mParentLocalId;
    }

    public String getTrackerType()
    {
        return mTracker;
    }

    public String getType()
    {
        return mType;
    }

    /**
     * Delegates to getDataType, so it relies on the same registry lookup of mTracker and mType.
     */
    public String getUnit()
    {
        DataType dataType = getDataType();
        return dataType.getUnit();
    }

    public String getValue()
    {
        return mValue;
    }

    /**
     * Copies only the reference's mLocalId into the foreign key column.
     */
    @Override
    public void setParentLocalId(Reference id)
    {
        mParentLocalId = id.mLocalId;
    }

    public void setParentLocalId(final long parentLocalId)
    {
        mParentLocalId = parentLocalId;
    }

    public void setTrackerType(String type)
    {
        mTracker = type;
    }

    /**
     * Leaves out the tracker and the parent id.
     */
    @Override
    public String toString()
    {
        return "Measurement{" + "mType='" + mType + '\'' + ", mValue='" + mValue + '\'' + '}';
    }

    /**
     * Reads in the order writeToParcel writes: base fields, parent id, type, value, tracker.
     */
    public Measurement(final Parcel in)
    {
        super(in);
        mParentLocalId = in.readLong();
        mType = in.readString();
        mValue = in.readString();
        mTracker = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The base class writes first so the Parcel constructor's super(in) reads the matching data.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeLong(mParentLocalId);
        dest.writeString(mType);
        dest.writeString(mValue);
        dest.writeString(mTracker);
    }

    // Parcelable Creator

    public static final Creator<Measurement> CREATOR = new Creator<Measurement>()
                                                     {
                                                         @Override
                                                         public Measurement createFromParcel(Parcel source)
                                                         {
                                                             return new Measurement(source);
                                                         }

                                                         @Override
                                                         public Measurement[] newArray(int size)
                                                         {
                                                             return new Measurement[size];
                                                         }
                                                     };

}
