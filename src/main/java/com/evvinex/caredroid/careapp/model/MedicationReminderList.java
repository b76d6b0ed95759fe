/*
 * Holds medication reminders as an ArrayList that can travel as a Parcelable and be stored in one
 * ORMLite LONG_STRING column as JSON. Parceling delegates each element to MedicationReminder's own
 * writeToParcel and CREATOR. The nested Persister turns the whole list into text and back with the
 * cache converter.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;

public final class MedicationReminderList extends ArrayList<MedicationReminder> implements Parcelable {

    /**
     * Returns the first reminder whose id equals the argument, or null when there is none. A null
     * argument returns null without scanning. For ids "a", "b", "a", getById("a") returns the
     * element at index 0.
     */
    public MedicationReminder getById(String medicationReminderId) {
        MedicationReminder result = null;

        if (medicationReminderId != null) {
            for (MedicationReminder medicationReminder : this) {
                if (TextUtils.equals(medicationReminder.getId(), medicationReminderId)) {
                    result = medicationReminder;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each element through its own writeToParcel, so reading back needs
        // MedicationReminder.CREATOR.
        dest.writeTypedList(this);
    }

    /**
     * Fills a fresh list from the parcel with readTypedList and then copies its elements into this
     * list.
     */
    public MedicationReminderList(Parcel in) {
        MedicationReminderList tempList = new MedicationReminderList();

        in.readTypedList(tempList, MedicationReminder.CREATOR);
        this.addAll(tempList);
    }

    public MedicationReminderList() {

    }

    public static final Parcelable.Creator<MedicationReminderList> CREATOR = new Parcelable.Creator<MedicationReminderList>() {

        @Override
        public MedicationReminderList createFromParcel(Parcel in) {
            return new MedicationReminderList(in);
        }

        @Override
        public MedicationReminderList[] newArray(int size) {
            return new MedicationReminderList[size];
        }
    };

    /**
     * ORM-Lite persister storing the list as JSON
     */
    public static class Persister extends BaseDataType {

        /**
         * Shared instance returned by getSingleton; ORMLite calls a persister class's static
         * getSingleton() to obtain the persister it uses.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // Declares a LONG_STRING column and ties this persister to MedicationReminderList as
            // its Java type.
            super(SqlType.LONG_STRING, new Class[]{MedicationReminderList.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(
                final FieldType fieldType,
                final String stringValue,
                final int columnPos
        ) throws SQLException {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(
                final FieldType fieldType,
                final DatabaseResults results,
                final int columnPos
        ) throws SQLException {
            // Reads the raw column text and parses it with the same path as resultStringToJava.
            return deserialize(results.getString(columnPos));
        }

        /**
         * Parses with the cache converter, the same one serialize writes with, so stored JSON
         * round-trips. Null column text gives null.
         */
        private Object deserialize(String userAsString) {
            return Primitives.wrap(MedicationReminderList.class)
                    .cast(GsonFactory.getCacheFactory().fromJson(userAsString, (Type) MedicationReminderList.class));
        }

        private String serialize(Object javaObject) {
            return GsonFactory.getCacheFactory().toJson(javaObject, MedicationReminderList.class);
        }
    }
}
