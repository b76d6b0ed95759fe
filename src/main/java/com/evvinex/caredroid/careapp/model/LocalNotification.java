/*
 * An ORMLite-mapped row in the local_notifications table that records which entity a notification
 * belongs to, its kind, and a free-form info string. Caching fields come from BaseCachedModel.
 * Subclass data is parcelled only after the base class has written or read its own part. The
 * setters fill each column one by one, and no parent link is ever stored for these rows.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * LocalNotificationDao is the DAO class ORMLite builds for this table.
 */
@DatabaseTable(daoClass = LocalNotificationDao.class, tableName = "local_notifications")
public class LocalNotification extends BaseCachedModel implements Parcelable
{
    public static final String       ENTITY_ID   = "entity_id";
    public static final String       ENTITY_TYPE = "entity_type";
    public static final String       INFOS = "infos";
    public static final String       TYPE        = "type";

    /**
     * No field below maps to this column name.
     */
    @Deprecated
    public static final String       IS_TRIGGERED   = "is_triggered";

    /**
     * Codes meant for mType through setType; they are ints, while the column field holds a long.
     */
    public static int                TYPE_ALARM    = 1;
    public static int                TYPE_LOCATION = 2;

    @DatabaseField(columnName = ENTITY_TYPE)
    public String       mEntityType;

    @DatabaseField(columnName = ENTITY_ID)
    public String mEntityId;

    @DatabaseField(columnName = INFOS)
    public String mInfo;

    /**
     * Holds one of the TYPE_* codes, for example 1 once setType(TYPE_ALARM) has run.
     */
    @DatabaseField(columnName = TYPE)
    public long mType;

    public LocalNotification(String localId)
    {
        super(localId);
    }

    public LocalNotification()
    {

    }

    public String getEntityId()
    {
        return mEntityId;
    }

    public String getEntityType()
    {
        return mEntityType;
    }

    public String getInfo()
    {
        return mInfo;
    }

    public long getType()
    {
        return mType;
    }

    /**
     * Deliberately empty: the reference passed in is ignored, so notifications keep no parent id.
     */
    @Override
    public void setParentLocalId(Reference reference)
    {

    }

    public void setEntityId(String id)
    {
        mEntityId = id;
    }

    public void setEntityType(String type)
    {
        mEntityType = type;
    }

    public void setInfo(String info)
    {
        mInfo = info;
    }

    public void setType(long type)
    {
        mType = type;
    }

    /**
     * Lets BaseCachedModel consume its fields first, then reads type, info, entity type and entity
     * id, the same order writeToParcel uses.
     */
    public LocalNotification(Parcel in)
    {
        super(in);
        mType = in.readLong();
        mInfo = in.readString();
        mEntityType = in.readString();
        mEntityId = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The base class must write first, because the Parcel constructor calls super(in) before
     * reading this class's fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeLong(mType);
        dest.writeString(mInfo);
        dest.writeString(mEntityType);
        dest.writeString(mEntityId);
    }

    // Parcelable Creator

    public static final Parcelable.Creator<LocalNotification> CREATOR = new Parcelable.Creator<LocalNotification>()
                                                                      {
                                                                          @Override
                                                                          public LocalNotification createFromParcel(Parcel source)
                                                                          {
                                                                              return new LocalNotification(source);
                                                                          }

                                                                          @Override
                                                                          public LocalNotification[] newArray(int size)
                                                                          {
                                                                              return new LocalNotification[size];
                                                                          }
                                                                      };
}
