/*
 * Models a poll with its options, status, type, voter count and optional vote bounds, filled by
 * Gson through the SerializedName keys and passed between components as a Parcelable. Derived
 * properties turn the raw status and type strings into flags and supply default bounds when min or
 * max is absent. writeToParcel and CREATOR must stay in step: options are nested through
 * OptionList's own parcel format, and each nullable bound is preceded by a presence flag so that
 * null survives the round trip.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class Poll(
        @SerializedName("name") val name: String,
        @SerializedName("options") val options: OptionList,
        @SerializedName("status") val status: String,
        @SerializedName("type") val type: String?,
        @SerializedName("voters") val voters: Int,
        @SerializedName("min") private val min: Int?,
        @SerializedName("max") private val max: Int?
) : Parcelable {

    /**
     * Only the exact lowercase string "open" counts as open; any other status, including an
     * unexpected one, makes isClosed true.
     */
    val isOpen: Boolean
        get() = (status == "open")

    val isClosed: Boolean
        get() = !isOpen

    /**
     * A missing type counts as regular, so a poll with no type field still passes
     * isSupportedPollType.
     */
    val isRegularType: Boolean
        get() = (type == null || type == TYPE_REGULAR)

    val isMultipleType: Boolean
        get() = (type == TYPE_MULTIPLE)

    val isSupportedPollType: Boolean
        get() = isRegularType || isMultipleType

    val boundedMin: Int
        get() = min ?: 1

    /**
     * With no max the limit is the option count: a poll with 4 options and neither bound gives
     * boundedMin 1 and boundedMax 4.
     */
    val boundedMax: Int
        get() = max ?: options.size

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // OptionList writes its own presence marker and count here, and OptionList.CREATOR
        // consumes them when Poll.CREATOR reads the options back.
        options.writeToParcel(parcel, 0)
        parcel.writeString(status)
        parcel.writeString(type)
        parcel.writeInt(voters)
        // A 1 or 0 flag comes before each bound so the reader can tell a value from null; a min of
        // 2 is written as 1 then 2, and a null max as a single 0.
        if (min != null) {
            parcel.writeInt(1)
            parcel.writeInt(min)
        } else {
            parcel.writeInt(0)
        }
        if (max != null) {
            parcel.writeInt(1)
            parcel.writeInt(max)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Option is not Parcelable itself; OptionList writes and reads its fields directly in html,
     * id, votes order.
     */
    data class Option(
            @SerializedName("html") val html: String,
            @SerializedName("id") val id: String,
            @SerializedName("votes") val votes: Int
    )

    class OptionList : ArrayList<Option>, Parcelable {
        constructor() : super()

        /**
         * The marker read by createFromParcel, then the count and each option's fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { parcel.writeString(it.html); parcel.writeString(it.id); parcel.writeInt(it.votes) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OptionList> {
                override fun createFromParcel(parcel: Parcel): OptionList? {
                    return if (parcel.readInt() != 0) OptionList().apply {
                        repeat(parcel.readInt()) { add(Option(parcel.readString(), parcel.readString(), parcel.readInt())) }
                    } else null
                }

                override fun newArray(size: Int): Array<OptionList?> {
                    return arrayOfNulls(size)
                }
            }
        }

        object Persister : BasePersister(OptionList::class.java)
    }

    companion object {
        val TYPE_REGULAR: String = "regular"
        val TYPE_MULTIPLE: String = "multiple"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Poll> {
            override fun createFromParcel(parcel: Parcel): Poll {
                // Arguments are read in the exact order writeToParcel wrote them: name, options,
                // status, type, voters, then flagged min and max.
                return Poll(
                        parcel.readString(),
                        OptionList.CREATOR.createFromParcel(parcel),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null
                )
            }

            override fun newArray(size: Int): Array<Poll?> {
                return arrayOfNulls(size)
            }
        }
    }
}
