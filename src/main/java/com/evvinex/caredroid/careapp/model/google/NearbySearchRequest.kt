package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable

/**
 * Nearby search request.
 */
class NearbySearchRequest(val key: String,
                          val keyword: String,
                          val infoSuggestion: InfoSuggestion?) : Parcelable {

    /**
     * Key, keyword, then infoSuggestion; createFromParcel must read them in this exact order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(key)
        writeString(keyword)
        // A null infoSuggestion is written as a null marker and reads back as null.
        writeParcelable(infoSuggestion, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<NearbySearchRequest> {
        override fun createFromParcel(parcel: Parcel): NearbySearchRequest {
            // The InfoSuggestion is resolved with this class's loader.
            return NearbySearchRequest(
                    key = parcel.readString(),
                    keyword = parcel.readString(),
                    infoSuggestion = parcel.readParcelable(NearbySearchRequest::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<NearbySearchRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<NearbySearchRequest> = Creator()
    }

    class Builder {
        /**
         * Key and keyword default to empty strings and infoSuggestion to null when their setters
         * are never called.
         */
        private var key: String = ""
        private var keyword: String = ""
        private var infoSuggestion: InfoSuggestion? = null

        /**
         * Set the google places api key.

         * @param key Api key
         *
         * @return Current [Builder] instance.
         */
        fun key(key: String): Builder {
            this.key = key
            return this
        }

        /**
         * Set the keyword to search for.

         * @param keyword A string
         *
         * @return Current [Builder] instance.
         */
        fun keyword(keyword: String): Builder {
            this.keyword = keyword
            return this
        }

        /**
         * Set the [InfoSuggestion] instance to help with the search.

         * @param infoSuggestion A suggestion
         *
         * @return Current [Builder] instance.
         */
        fun infoSuggestion(infoSuggestion: InfoSuggestion?): Builder {
            this.infoSuggestion = infoSuggestion
            return this
        }

        /**
         * Create a [NearbySearchRequest] instance.

         * @return A request
         */
        fun build(): NearbySearchRequest {
            // Nothing is validated; an empty key or keyword goes into the request unchanged.
            return NearbySearchRequest(key = key, keyword = keyword, infoSuggestion = infoSuggestion)
        }
    }
}
