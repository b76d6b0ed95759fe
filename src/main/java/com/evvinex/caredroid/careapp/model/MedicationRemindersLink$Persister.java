/*
 * Lets ORMLite store a MedicationRemindersLink in a single long text column. It turns the link
 * into cache-form JSON on write and parses that JSON on read. Every read path goes through the
 * same deserialize helper, whether it starts from a default string, a result string or a raw
 * result column, and every write goes through serialize.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

public class MedicationRemindersLink$Persister extends BaseDataType {
        /**
         * ORMLite obtains a custom persister through its static getSingleton method, so this
         * shared instance is the one it uses.
         */
        private final static MedicationRemindersLink$Persister sInstance =
            new MedicationRemindersLink$Persister();

        public static MedicationRemindersLink$Persister getSingleton() {
            return sInstance;
        }

        public MedicationRemindersLink$Persister() {
            // Declares a LONG_STRING column type for fields whose Java class is
            // MedicationRemindersLink.
            super(SqlType.LONG_STRING, new Class<?>[] { MedicationRemindersLink.class });
        }

        @Override
        public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String stringValue,
                                        final int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results,
                                     final int columnPos) throws java.sql.SQLException {
            // A null column value gives a null string, which Gson parses to a null link.
            final String stringValue = results.getString(columnPos);
            return deserialize(stringValue);
        }

        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object object) {
            return serialize(object);
        }

        private Object deserialize(final String value) {
            return GsonFactory.getCacheFactory().fromJson(value, MedicationRemindersLink.class);
        }

        private String serialize(final Object object) {
            return GsonFactory.getCacheFactory().toJson(object, MedicationRemindersLink.class);
        }
    }
