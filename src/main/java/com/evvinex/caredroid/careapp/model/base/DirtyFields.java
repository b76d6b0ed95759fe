/*
 * Tracks a set of field names marked as changed, with no duplicates, and stores that set as one
 * JSON text column. add, remove, isDirty and count guard against a null list, since unparceling
 * can leave it null. The nested Persister is an ORMLite data type that maps the object to and from
 * a long string through the cache Gson instance. It does this both when reading rows and when
 * writing arguments. Parceling writes and reads only the list.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DirtyFields extends BaseModel implements Parcelable {

    /**
     * Serialized under the dirty_fields key; names keep their insertion order.
     */
    @SerializedName("dirty_fields")
    public List<String> mDirtyFields;

    public static DirtyFields create() {
        return new DirtyFields();
    }

    public DirtyFields() {
        mDirtyFields = new ArrayList<>();
    }

    public List<String> getDirtyFields() {
        return mDirtyFields;
    }

    /**
     * Duplicate names are ignored, so adding the same name twice still leaves count at 1.
     */
    public void add(String field) {
        if (mDirtyFields == null) {
            mDirtyFields = new ArrayList<>();
        }

        if (!mDirtyFields.contains(field)) {
            mDirtyFields.add(field);
        }
    }

    /**
     * A name that is not present, or a null list, makes this a no-op.
     */
    public void remove(String field) {
        if (mDirtyFields != null) {
            mDirtyFields.remove(field);
        }
    }

    public boolean isDirty(String field) {
        return mDirtyFields != null && mDirtyFields.contains(field);
    }

    public int count() {
        return mDirtyFields != null ? mDirtyFields.size() : 0;
    }

    /*
     * Parcelable
     */


    public DirtyFields(Parcel from) {
        // Yields null if a null list was written, which is why the accessors check for null.
        mDirtyFields = from.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mDirtyFields);
    }

    public static final Parcelable.Creator<DirtyFields> CREATOR = new Parcelable.Creator<DirtyFields>() {
        @Override
        public DirtyFields createFromParcel(Parcel source) {
            return new DirtyFields(source);
        }

        @Override
        public DirtyFields[] newArray(int size) {
            return new DirtyFields[size];
        }
    };

    @Override
    public String toString() {
        return "DirtyFields [mDirtyFields=" + mDirtyFields + "]";
    }


    /*
     * Persister
     */

    public static class Persister extends BaseDataType {

        /**
         * Shared instance handed out by getSingleton.
         */
        public static final Persister sInstance = new Persister();

        public static Persister getSingleton() {
            return sInstance;
        }

        public Persister() {
            // Maps DirtyFields values to a LONG_STRING column.
            super(SqlType.LONG_STRING, new Class[]{DirtyFields.class});
        }


        /**
         * Reads the column as text and returns the parsed DirtyFields rather than the raw string.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            String data = results.getString(columnPos);
            return deserialize(data);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException {
            String data = stringValue;
            // Parses the database string back into a DirtyFields through deserialize.
            return deserialize(data);
        }

        /**
         * Turns the object into JSON text before it is bound as a SQL argument.
         */
        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaValue) throws SQLException {
            Object dirty = javaValue;
            return serialize(dirty);
        }

        /**
         * A column default is parsed as JSON, the same way as a stored value.
         */
        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultString) {
            return deserialize(defaultString);
        }

        /**
         * Any parse failure is rethrown as an unchecked exception whose message holds the
         * offending text and the cause's message.
         */
        private Object deserialize(String data) {
            try {
                return GsonFactory.getCacheFactory().fromJson(data, DirtyFields.class);
            } catch (Exception e) {
                throw new RuntimeException(String.format("Unable to fromBridge dirty fields: '%s' Reason: %s", data, e.getMessage()));
            }
        }

        /**
         * Writes the JSON, then parses it back once, so a value that could not be loaded later
         * fails at write time instead; the parsed copy is discarded.
         */
        private String serialize(Object dirty) {
            String data = GsonFactory.getCacheFactory().toJson(dirty, DirtyFields.class);
            try {
                // Deserialize to test how well we can deserialize
                GsonFactory.getCacheFactory().fromJson(data, DirtyFields.class);
            } catch (Exception e) {
                throw new RuntimeException(String.format("Unable to fromBridge dirty fields: '%s' Reason: %s", data, e.getMessage()));
            }
            return data;
        }
    }
}
