/*
 * Lets ORMLite store a MedicationsLink as JSON in one long-string column. The three read paths
 * (default strings, result strings and raw result columns) all decode with the cache Gson
 * instance, and writes encode with it. The result matches MedicationsLink.serialize and
 * deserialize. getSingleton hands ORMLite the one shared instance.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

public class MedicationsLink$Persister extends BaseDataType {
    private static final MedicationsLink$Persister sInstance = new MedicationsLink$Persister();

    public MedicationsLink$Persister() {
        super(SqlType.LONG_STRING, new Class[]{MedicationsLink.class});
    }

    public static MedicationsLink$Persister getSingleton() {
        return sInstance;
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) {
        return deserialize(defaultStr);
    }

    @Override
    public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
        return deserialize(stringValue);
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws java.sql.SQLException {
        return deserialize(results.getString(columnPos));
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        // Encoding as MedicationsLink writes the id list under the medications key.
        return serialize(javaObject);
    }

    private Object deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, MedicationsLink.class);
    }

    private String serialize(Object javaObject) {
        return GsonFactory.getCacheFactory().toJson(javaObject, MedicationsLink.class);
    }
}
