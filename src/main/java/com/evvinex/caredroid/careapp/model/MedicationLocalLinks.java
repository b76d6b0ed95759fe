/*
 * Holds local links for a medication's reminders: one refill reminder link and a list of reminder
 * links. Each LocalLink pairs a foreign id with an edition State. The object moves between
 * components as a Parcelable. It becomes a JSON string and back with the cache Gson from
 * GsonFactory. The nested Persister stores it in one LONG_STRING column in that JSON form.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;

public final class MedicationLocalLinks extends BaseModel implements Parcelable
{
    @SerializedName("refill_reminder")
    public LocalLink        mRefillReminderLink;

    /**
     * May be null after deserializing or the no-argument constructor; only create guarantees an
     * empty list.
     */
    @SerializedName("medication_reminders")
    public ArrayList<LocalLink> mMedicationReminderLinks;

    public MedicationLocalLinks()
    {
    }

    /**
     * Sets up an empty reminder list; the refill link stays null until setRefillReminderLink runs.
     */
    public static MedicationLocalLinks create()
    {
        final MedicationLocalLinks medicationGoogleCalendarLinks = new MedicationLocalLinks();
        medicationGoogleCalendarLinks.mMedicationReminderLinks = new ArrayList<LocalLink>();
        return medicationGoogleCalendarLinks;
    }

    /**
     * Primitives.wrap returns the class unchanged, so this is a checked cast of Gson's result; a
     * null string gives null.
     */
    public static MedicationLocalLinks deserialize(final String medicationLinksJson)
    {
        final Object cast = Primitives.wrap(MedicationLocalLinks.class)
                                      .cast(
                                              GsonFactory.getCacheFactory()
                                                         .fromJson(medicationLinksJson, (Type) MedicationLocalLinks.class));
        return (MedicationLocalLinks) cast;
    }

    public LocalLink getRefillReminderLink()
    {
        return mRefillReminderLink;
    }

    public String serialize()
    {
        return GsonFactory.getCacheFactory()
                          .toJson(this, MedicationLocalLinks.class);
    }

    /**
     * Replaces any existing refill link with a new LocalLink holding the id and a fresh State
     * built from the operation.
     */
    public void setRefillReminderLink(final String refillReminderId,
                                      final State.Operation operation)
    {
        mRefillReminderLink = LocalLink.create(refillReminderId, new State(operation));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the list first, then the refill link with its class name; the Parcel constructor
     * reads in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(mMedicationReminderLinks);
        dest.writeParcelable(mRefillReminderLink, flags);
    }

    /**
     * createTypedArrayList gives null when a null list was written, and readParcelable does the
     * same for a null refill link.
     */
    public MedicationLocalLinks(Parcel in)
    {
        mMedicationReminderLinks = in.createTypedArrayList(LocalLink.CREATOR);
        mRefillReminderLink = in.readParcelable(LocalLink.class.getClassLoader());
    }

    public static final Parcelable.Creator<MedicationLocalLinks> CREATOR = new Parcelable.Creator<MedicationLocalLinks>()
                                                                        {
                                                                            @Override
                                                                            public MedicationLocalLinks createFromParcel(Parcel in)
                                                                            {
                                                                                return new MedicationLocalLinks(in);
                                                                            }

                                                                            @Override
                                                                            public MedicationLocalLinks[] newArray(int size)
                                                                            {
                                                                                return new MedicationLocalLinks[size];
                                                                            }
                                                                        };

    // Db Persister

    public static class Persister extends BaseDataType
    {
        public final static Persister sInstance = new Persister();

        public Persister()
        {
            super(SqlType.LONG_STRING, new Class[] { MedicationLocalLinks.class });
        }

        private String serialize(final Object o)
        {
            return com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory().toJson(o, MedicationLocalLinks.class);
        }

        private Object deserialize(final String data)
        {
            return Primitives.wrap(MedicationLocalLinks.class).cast(
                    com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory().fromJson(data, (Type) MedicationLocalLinks.class));
        }

        public static Persister getSingleton()
        {
            return sInstance;
        }


        /**
         * Converts the link set to JSON for the SQL insert or update.
         */
        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException
        {
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr)
        {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException
        {
            return deserialize(stringValue);
        }

        /**
         * Reads the column as a string and returns the parsed MedicationLocalLinks directly.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
        {
            return deserialize(results.getString(columnPos));
        }
    }
}
