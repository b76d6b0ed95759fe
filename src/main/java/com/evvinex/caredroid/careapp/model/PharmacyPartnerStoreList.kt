/*
 * A list of PartnerStore that ORMLite stores in a single LONG_STRING column as JSON through the
 * nested Persister. It is also passed through a Parcel as a presence flag followed by the same
 * JSON. Both paths serialize with GsonFactory.getCacheFactory(), so a change to that Gson setup
 * affects the database form and the parcel form together.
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

public class PharmacyPartnerStoreList : ArrayList<PartnerStore>(), Parcelable {
    /**
     * Declares LONG_STRING storage for PharmacyPartnerStoreList fields, so the column holds the
     * whole list as one JSON text.
     */
    public class Persister : BaseDataType(SqlType.LONG_STRING, arrayOf<Class<*>>(
            PharmacyPartnerStoreList::class.java)) {
        @Throws(SQLException::class)
        public override fun javaToSqlArg(fieldType: FieldType?, javaObject: Any): Any = serialize(javaObject)

        /**
         * A column default is parsed as JSON like any stored value. A null default gives null,
         * because Gson returns null for null input.
         */
        public override fun parseDefaultString(fieldType: FieldType, defaultString: String?): Any? = deserialize(defaultString)

        @Throws(SQLException::class)
        public override fun resultStringToJava(fieldType: FieldType, stringValue: String, columnPos: Int): Any? = deserialize(stringValue)

        /**
         * Reads the column text at columnPos and parses it. A NULL column yields a null list
         * rather than an empty one.
         */
        @Throws(SQLException::class)
        public override fun resultToSqlArg(fieldType: FieldType, results: DatabaseResults, columnPos: Int): Any? =
            deserialize(results.getString(columnPos))

        private fun serialize(o: Any): String = GsonFactory.getCacheFactory().toJson(o, PharmacyPartnerStoreList::class.java)

        /**
         * Gson's result is cast at runtime to this class, and null passes through unchanged.
         */
        private fun deserialize(o: String?): PharmacyPartnerStoreList? {
            val intermediate: Any? = GsonFactory.getCacheFactory().fromJson(o, PharmacyPartnerStoreList::class.java)
            return intermediate?.let { PharmacyPartnerStoreList::class.java.cast(it) }
        }

        public companion object {
            // ORMLite looks up the persister through a static getSingleton()
            @JvmStatic
            public val singleton: Persister = Persister()
        }
    }


    /**
     * These overrides all call the ArrayList implementations without changing their behavior.
     */
    public override fun contains(element: PartnerStore): Boolean = super.contains(element)

    public override fun indexOf(element: PartnerStore): Int = super.indexOf(element)

    public override fun lastIndexOf(element: PartnerStore): Int = super.lastIndexOf(element)

    public override fun remove(element: PartnerStore): Boolean = super.remove(element)

    public override fun removeAt(index: Int): PartnerStore = super.removeAt(index)

    /**
     * Writes a presence flag followed by the list as JSON.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This is always 1, so a parcel written by this method never decodes to null.
        dest.writeInt(1)
        dest.writeString(GsonFactory.getCacheFactory().toJson(this, PharmacyPartnerStoreList::class.java))
    }

    override fun describeContents(): Int = 0

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<PharmacyPartnerStoreList?> = object : Parcelable.Creator<PharmacyPartnerStoreList?> {
            // A nonzero flag is followed by the list as JSON and zero yields null; this must stay paired with
            // the flag written in writeToParcel.
            override fun createFromParcel(parcel: Parcel): PharmacyPartnerStoreList? = if (parcel.readInt() != 0) {
                // If the JSON string is null or parses to null, an empty list is returned in place
                // of null.
                GsonFactory.getCacheFactory().fromJson(parcel.readString(), PharmacyPartnerStoreList::class.java)
                    ?: PharmacyPartnerStoreList()
            } else {
                null
            }

            override fun newArray(size: Int): Array<PharmacyPartnerStoreList?> = arrayOfNulls(size)
        }
    }

}
