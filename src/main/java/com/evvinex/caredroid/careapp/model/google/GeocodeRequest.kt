package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable

/**
 * Geocoding request.
 */
class GeocodeRequest(key: String,
                     address: String) : Parcelable {

    var key: String = ""
    var address: String = ""

    /**
     * Both properties start as the constructor arguments; being var, they can be changed later.
     */
    init {
        this.key = key
        this.address = address
    }

    /**
     * Key is written before address; createFromParcel reads them back in that same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(key)
        writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GeocodeRequest> {

        override fun createFromParcel(parcel: Parcel): GeocodeRequest {
            return GeocodeRequest(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<GeocodeRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<GeocodeRequest> = Creator()
    }

    class Builder {
        private var key: String = ""
        private var address: String = ""
        /**
         * Each part stays empty unless set, and still takes a slot in the joined address.
         */
        private var addressLine1 = ""
        private var city = ""
        private var state = ""
        private var zipcode = ""

        /**
         * Set the address line 1 part.

         * @param addressLine1 A string
         *
         * @return Current [Builder] instance.
         */
        fun addressLine1(addressLine1: String?): Builder {
            // A null part is stored as an empty string, so build never joins a null.
            this.addressLine1 = addressLine1 ?: ""
            return this
        }

        /**
         * Set the city part.

         * @param city A string
         *
         * @return Current [Builder] instance.
         */
        fun city(city: String?): Builder {
            this.city = city ?: ""
            return this
        }

        /**
         * Set the key parameter of the request.

         * @param key Google places key
         *
         * @return Current [Builder] instance.
         */
        fun key(key: String?): Builder {
            this.key = key ?: ""
            return this
        }

        /**
         * Set the state part.

         * @param state A string
         *
         * @return Current [Builder] instance.
         */
        fun state(state: String?): Builder {
            this.state = state ?: ""
            return this
        }

        /**
         * Set the zipcode part.

         * @param zipcode A string
         *
         * @return Current [Builder] instance.
         */
        fun zipcode(zipcode: String?): Builder {
            this.zipcode = zipcode ?: ""
            return this
        }

        /**
         * For example, addressLine1 "1 Main St", no city, state "CA" and zipcode "94110" give "1
         * Main St  CA 94110", with two spaces where the city would be.
         */
        fun build(): GeocodeRequest {
            // The address parts are joined with single spaces, empty parts included
            address = arrayOf(addressLine1, city, state, zipcode).joinToString(" ")
            return GeocodeRequest(key, address)
        }
    }
}
