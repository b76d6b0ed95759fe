/*
 * A list of Category objects that crosses two boundaries as a single JSON string made by the cache
 * Gson factory: Android parcels and an ORMLite column. writeToParcel puts a marker int before the
 * JSON, and the creator reads that marker to choose between null and parsing. The nested Persister
 * is an ORMLite data type stored as a LONG_STRING column. It serializes the list to JSON on the
 * way in and parses JSON back into a CategoryList for query results and default values. Both paths
 * use the same factory, so parcel and database values share one Gson setup.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.BaseDataType
import com.j256.ormlite.support.DatabaseResults
import java.sql.SQLException

/**
 * Model for CategoryList
 *
 *
 * Houses all saved fields and business logic on a CategoryList object
 *
 */
class CategoryList : ArrayList<com.evvinex.caredroid.careapp.model.Category>(), Parcelable {

    /**
     * The marker 1 is written, followed by the categories as a JSON string produced by the cache
     * Gson factory.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        // The whole list travels as one string, so each Category's own parcel code is not used
        // here.
        parcel.writeString(GsonFactory.getCacheFactory().toJson(this, CategoryList::class.java))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Declares CategoryList as the handled class and stores its values as LONG_STRING text.
     */
    class Persister : BaseDataType(SqlType.LONG_STRING, arrayOf<Class<*>>(CategoryList::class.java)) {
        @Throws(SQLException::class)
        override fun javaToSqlArg(fieldType: FieldType?, javaObject: Any): Any? {
            // The object is passed straight to serialize and written as a CategoryList.
            return serialize(javaObject)
        }

        override fun parseDefaultString(fieldType: FieldType, defaultStr: String): Any? {
            // A default value given in a field annotation is parsed as JSON, the same way as
            // column text.
            return deserialize(defaultStr)
        }

        @Throws(SQLException::class)
        override fun resultStringToJava(fieldType: FieldType, stringValue: String, columnPos: Int): Any? {
            return deserialize(stringValue)
        }

        @Throws(SQLException::class)
        override fun resultToSqlArg(fieldType: FieldType, results: DatabaseResults, columnPos: Int): Any? {
            // A null column value stays null, and only non-null text reaches deserialize.
            val data: String? = results.getString(columnPos)
            return data?.let { deserialize(it) }
        }

        private fun deserialize(data: String): Any {
            val gsonFactory = GsonFactory.getCacheFactory()
            return gsonFactory.fromJson(data, CategoryList::class.java)
        }

        private fun serialize(obj: Any?): String {
            val gsonFactory = GsonFactory.getCacheFactory()
            return gsonFactory.toJson(obj, CategoryList::class.java)
        }

        companion object {
            @JvmStatic
            val singleton = CategoryList.Persister()
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<com.evvinex.caredroid.careapp.model.CategoryList?> = object : Parcelable.Creator<com.evvinex.caredroid.careapp.model.CategoryList?> {
            override fun newArray(size: Int): Array<com.evvinex.caredroid.careapp.model.CategoryList?> {
                return arrayOfNulls(size)
            }

            // A marker of 0 yields null; any other value is followed by the categories as JSON,
            // which are parsed back into a list.
            override fun createFromParcel(source: Parcel): com.evvinex.caredroid.careapp.model.CategoryList? {
                val output: com.evvinex.caredroid.careapp.model.CategoryList? = null
                // The marker has to be read before readString, because the JSON follows it. The
                // backticks are needed because val is a Kotlin keyword.
                val `val` = source.readInt()
                when (`val`) {
                    0 -> {
                        return output
                    }
                    else -> return GsonFactory.getCacheFactory().fromJson(source.readString(), com.evvinex.caredroid.careapp.model.CategoryList::class.java)
                }
            }
        }
    }
}
