/*
 * Holds calendar event ids for a medication: one optional refill reminder id and a list of
 * reminder ids. The reminder list is created on first use and refuses duplicate ids. The object
 * travels as a Parcelable. It can also be turned into a JSON string and back with the cache Gson
 * from GsonFactory. The nested Persister lets ORMLite store a whole MedicationLinks in a single
 * LONG_STRING column, in the same JSON form.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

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

public final class MedicationLinks extends BaseModel implements Parcelable
{
    @SerializedName("refill_reminder")
    public String        mRefillReminderCalenderEventId;

    /**
     * May be null after Gson or the no-argument constructor; getIds replaces null with an empty
     * list.
     */
    @SerializedName("medication_reminders")
    public ArrayList<String> mMedicationRemindersIds;

    public MedicationLinks()
    {
    }

    /**
     * Starts with an empty reminder list and no refill reminder id.
     */
    public static MedicationLinks create()
    {
        final MedicationLinks medicationGoogleCalendarLinks = new MedicationLinks();
        medicationGoogleCalendarLinks.mMedicationRemindersIds = new ArrayList<>();
        return medicationGoogleCalendarLinks;
    }

    /**
     * The given id is added without a null or duplicate check.
     */
    public static MedicationLinks create(final String medicationReminderCalendarEventId)
    {
        final MedicationLinks medicationGoogleCalendarLinks = new MedicationLinks();
        medicationGoogleCalendarLinks.mMedicationRemindersIds = new ArrayList<>();
        medicationGoogleCalendarLinks.mMedicationRemindersIds.add(medicationReminderCalendarEventId);
        return medicationGoogleCalendarLinks;
    }

    /**
     * Adds the id only if absent, so adding "a" twice leaves a single "a"; getIds first turns a
     * null list into an empty one.
     */
    public void addReminderId(final String medicationReminderCalendarEventId)
    {
        final ArrayList<String> reminderIds = getIds();
        if (!reminderIds.contains(medicationReminderCalendarEventId))
        {
            reminderIds.add(medicationReminderCalendarEventId);
        }
    }

    /**
     * Creates and keeps an empty list when none exists, so callers can always add to the result.
     */
    public ArrayList<String> getIds()
    {
        if (mMedicationRemindersIds == null)
        {
            mMedicationRemindersIds = new ArrayList<String>();
        }
        return mMedicationRemindersIds;
    }

    public String getRefillReminderId()
    {
        return mRefillReminderCalenderEventId;
    }

    /**
     * False for both null and "" ids.
     */
    public boolean haveRefillReminderLink()
    {
        return !TextUtils.isEmpty(mRefillReminderCalenderEventId);
    }

    /**
     * Unlike getIds, this check never creates the list; both null and empty give false.
     */
    public boolean haveRemindersLink()
    {
        return mMedicationRemindersIds != null && mMedicationRemindersIds.size() > 0;
    }

    /**
     * Removes only the first equal id; an empty or null list is left as is.
     */
    public void removeReminderId(final String calenderEventId)
    {
        if (haveRemindersLink())
        {
            getIds().remove(calenderEventId);
        }
    }

    /**
     * Serialized with the declared type, so the JSON holds only MedicationLinks fields.
     */
    public String serialize()
    {
        return GsonFactory.getCacheFactory()
                          .toJson(this, MedicationLinks.class);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * writeStringList records a null list as absent, and createStringArrayList then returns null,
     * so a null list stays null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringList(mMedicationRemindersIds);
        dest.writeString(mRefillReminderCalenderEventId);
    }

    public MedicationLinks(Parcel in)
    {
        mMedicationRemindersIds = in.createStringArrayList();
        mRefillReminderCalenderEventId = in.readString();
    }

    public static final Creator<MedicationLinks> CREATOR = new Creator<MedicationLinks>()
                                                         {
                                                             @Override
                                                             public MedicationLinks createFromParcel(Parcel in)
                                                             {
                                                                 return new MedicationLinks(in);
                                                             }

                                                             @Override
                                                             public MedicationLinks[] newArray(int size)
                                                             {
                                                                 return new MedicationLinks[size];
                                                             }
                                                         };

    /**
     * Primitives.wrap returns MedicationLinks.class unchanged, so the cast only checks the type; a
     * null string makes Gson return null.
     */
    public static MedicationLinks deserialize(final String medicationLinksJson)
    {
        final Object cast = Primitives.wrap(MedicationLinks.class)
                                      .cast(
                                              GsonFactory.getCacheFactory()
                                                         .fromJson(medicationLinksJson, (Type) MedicationLinks.class));
        return (MedicationLinks) cast;
    }

    // Db Persister

    public static class Persister extends BaseDataType
    {
        /**
         * Returned by getSingleton, the static method ORMLite calls to obtain a custom persister.
         */
        public final static Persister sInstance = new Persister();

        public Persister()
        {
            super(SqlType.LONG_STRING, new Class[] { MedicationLinks.class });
        }

        private String serialize(final Object o)
        {
            return com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory()
                                                                           .toJson(o, MedicationLinks.class);
        }

        private Object deserialize(final String data)
        {
            return Primitives.wrap(MedicationLinks.class).cast(
                    com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory()
                                                                            .fromJson(data, (Type) MedicationLinks.class));
        }

        public static Persister getSingleton()
        {
            return sInstance;
        }


        /**
         * Writes the object's JSON text as the SQL argument.
         */
        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException
        {
            return serialize(javaObject);
        }

        /**
         * A column default string is parsed as JSON into a MedicationLinks.
         */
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
         * Reads the column as a string and returns the parsed MedicationLinks directly.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
        {
            return deserialize(results.getString(columnPos));
        }
    }
}
