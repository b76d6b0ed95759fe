/*
 * A list of Medication objects that can be parcelled as one object and stored as JSON in a single
 * database column. Lookup by client reference id walks the list and stops at the first match.
 * Parcelling writes the elements as a typed list and rebuilds them with Medication.CREATOR. The
 * nested Persister writes the list with the cache Gson and reads it back for ORMLite.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MedicationList extends ArrayList<Medication> implements Parcelable
{
    public MedicationList()
    {
    }

    /**
     * Copies the given list's elements into a new instance; the Medication objects themselves are
     * shared, not copied.
     */
    public MedicationList(final List<Medication> contentList)
    {
        super(contentList);
    }

    public static MedicationList create(final Medication firstElement)
    {
        final MedicationList newMedications = new MedicationList();
        newMedications.add(firstElement);
        return newMedications;
    }

    /**
     * Runs the filter over the processor's mList by hand and returns true at the first match.
     * TextUtils.equals treats two nulls as equal, so a null clientRefId matches a medication whose
     * ref id is null. An empty list gives false.
     */
    public boolean containsMedicationWithClientRefId(final String clientRefId)
    {
        final ListProcessor processor = ListProcessor.on(this);
        final ListProcessor.ListFilter<Medication> filter = new ListProcessor.ListFilter<Medication>()
        {
            @Override
            public boolean keep(final Medication entity)
            {
                return TextUtils.equals(entity.getClientRefId(), clientRefId);
            }
        };
        for (final Object entity : processor.mList)
        {
            if (filter.keep((Medication) entity))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * writeTypedList stores no class names, so the reader must supply Medication.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this);
    }

    /**
     * Reads into a temporary list, then appends those elements to this instance.
     */
    public MedicationList(Parcel in)
    {
        final MedicationList medications = new MedicationList();
        in.readTypedList(medications, Medication.CREATOR);
        addAll(medications);
    }

    public static final Creator<MedicationList> CREATOR = new Creator<MedicationList>()
                                                    {
                                                        @Override
                                                        public MedicationList createFromParcel(Parcel in)
                                                        {
                                                            return new MedicationList(in);
                                                        }

                                                        @Override
                                                        public MedicationList[] newArray(int size)
                                                        {
                                                            return new MedicationList[size];
                                                        }
                                                    };

    // Db Persister

    public static class Persister extends BaseDataType
    {
        /**
         * Shared instance handed out by getSingleton for ORMLite.
         */
        public final static Persister sInstance = new Persister();

        public Persister()
        {
            super(SqlType.LONG_STRING, new Class[] { MedicationList.class });
        }

        private String serialize(final Object o)
        {
            // Passing MedicationList.class makes Gson use the declared list type rather than the
            // runtime class.
            return GsonFactory.getCacheFactory().toJson(o, MedicationList.class);
        }

        private Object deserialize(final String data)
        {
            return Primitives.wrap(MedicationList.class).cast(
                    GsonFactory.getCacheFactory().fromJson(data, (Type) MedicationList.class));
        }

        public static Persister getSingleton()
        {
            return sInstance;
        }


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
         * Reads the stored JSON string at columnPos and returns the rebuilt list.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
        {
            return deserialize(results.getString(columnPos));
        }
    }
}
