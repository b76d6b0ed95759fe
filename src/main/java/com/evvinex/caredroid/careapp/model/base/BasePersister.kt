/*
 * Stores an object of the given class as JSON text in one long-string database column, as an
 * ORMLite custom data type. Writes go through toJson, and reads from results, raw strings or
 * column defaults are deserialized into klass.
 */
package com.evvinex.caredroid.careapp.model.base

import com.evvinex.caredroid.ktx.deserialize
import com.evvinex.caredroid.ktx.toJson
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.BaseDataType
import com.j256.ormlite.support.DatabaseResults

/**
 * klass is also passed to BaseDataType as this type's associated class.
 */
abstract class BasePersister(val klass: Class<*>) : BaseDataType(SqlType.LONG_STRING, arrayOf(klass)) {

    override fun parseDefaultString(fieldType: FieldType?, defaultStr: String?) = deserialize(defaultStr, klass)

    override fun resultToSqlArg(fieldType: FieldType?, results: DatabaseResults, columnPos: Int) = deserialize(results.getString(columnPos), klass)

    override fun javaToSqlArg(fieldType: FieldType?, obj: Any?) = obj.toJson()

    override fun resultStringToJava(fieldType: FieldType?, stringValue: String?, columnPos: Int) = deserialize(stringValue, klass)
}
