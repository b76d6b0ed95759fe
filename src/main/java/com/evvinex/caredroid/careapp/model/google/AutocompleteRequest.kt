package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable

/**
 * Autocomplete request.
 */
class AutocompleteRequest(val input: String,
                          val key: String,
                          val offset: Int,
                          val infoSuggestion: InfoSuggestion?,
                          val types: String?) : Parcelable {

    /**
     * Field order here must match the read order in Creator.createFromParcel, or every later value
     * is shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(input)
        writeString(key)
        writeInt(offset)
        // A null infoSuggestion is written as a null marker, so it reads back as null.
        writeParcelable(infoSuggestion, flags)
        writeString(types)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator class for [AutocompleteRequest] class.
     */
    class Creator : Parcelable.Creator<AutocompleteRequest> {
        override fun createFromParcel(parcel: Parcel): AutocompleteRequest {
            // This class's loader is passed so the InfoSuggestion class can be found when reading
            // it back.
            return AutocompleteRequest(input = parcel.readString(),
                                       key = parcel.readString(),
                                       offset = parcel.readInt(),
                                       infoSuggestion = parcel.readParcelable(AutocompleteRequest::class.java.classLoader),
                                       types = parcel.readString())
        }

        override fun newArray(size: Int): Array<AutocompleteRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AutocompleteRequest> = Creator()
    }

    /**
     * Builder for request model.
     */
    class Builder {
        /**
         * These defaults apply when a setter is never called: offset 0, empty input and key, and
         * null infoSuggestion and types.
         */
        private var infoSuggestion: InfoSuggestion? = null
        private var offset: Int = 0
        private var types: String? = null
        private var input: String = ""
        private var key: String = ""

        /**
         * Set the hint that the user types.

         * @param input An [String]
         *
         * @return Current [Builder] instance.
         */
        fun input(input: String): Builder {
            this.input = input
            return this
        }

        /**
         * Set the [InfoSuggestion] instance to help improving search.

         * @param infoSuggestion A suggestion
         *
         * @return Current [Builder] instance.
         */
        fun infoSuggestion(infoSuggestion: InfoSuggestion?): Builder {
            this.infoSuggestion = infoSuggestion
            return this
        }

        /**
         * Set the key for the request.

         * @param key Google api key
         *
         * @return Current [Builder] instance.
         */
        fun key(key: String): Builder {
            this.key = key
            return this
        }

        /**
         * Set the index offset in the input search.

         * @param offset An integer
         *
         * @return Current [Builder] instance.
         */
        fun offset(offset: Int): Builder {
            this.offset = offset
            return this
        }

        /**
         * Set the type of search to perform like "geocode"

         * @param types A types list as string
         *
         * @return Current [Builder] instance.
         */
        fun types(types: String?): Builder {
            this.types = types
            return this
        }

        /**
         * Build an instance of [AutocompleteRequest].

         * @return An [AutocompleteRequest] instance.
         */
        fun build(): AutocompleteRequest {
            // No field is checked here; an empty key or input is passed through as is.
            return AutocompleteRequest(input, key, offset, infoSuggestion, types)
        }
    }
}
