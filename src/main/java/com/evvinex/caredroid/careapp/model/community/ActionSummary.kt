/*
 * Holds one item's action state, read from JSON by Gson: a count and whether the user can act, can
 * undo, or has already acted. It travels between components as a Parcelable, and its Persister
 * stores it as a JSON column.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class ActionSummary(
        @SerializedName("id") val id: Long,
        @SerializedName("count") val count: Int?,
        @SerializedName("can_act") val canAct: Boolean?,
        @SerializedName("can_undo") val canUndo: Boolean?,
        @SerializedName("acted") var acted: Boolean?) : Parcelable {

    companion object {
        @JvmField val CREATOR = Creator()
        const val ID_LIKE = 2L
    }

    class Creator : Parcelable.Creator<ActionSummary> {
        override fun newArray(size: Int) = arrayOfNulls<ActionSummary>(size)
        /**
         * Reads fields in the same order writeToParcel writes them. Each nullable field is
         * preceded by a presence flag where 0 means null, so a parcel holding 1 then 5 yields
         * count 5.
         */
        override fun createFromParcel(parcel: Parcel) =
                ActionSummary(
                        parcel.readLong(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
    }

    override fun describeContents() = 0
    /**
     * The order here must match createFromParcel. Booleans are written as 1 or 0 after their
     * presence flag: canAct false writes 1 then 0, and canAct null writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        count?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        canAct?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        canUndo?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        acted?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    /**
     * Lets ORMLite store an ActionSummary field as JSON text.
     */
    object Persister : BasePersister(ActionSummary::class.java)
}
