/*
 * Holds one achievement criterion as read from JSON with Gson, using the companion constants as
 * its keys, and passes it between Android components as a Parcelable. The type string decides how
 * the criterion can be shown, and only the two type constants in SUPPORTED_TYPES count as
 * supported. writeToParcel and Creator.createFromParcel must keep the same field order, with an
 * int presence flag before each nullable primitive.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

/**
 * [AchievementCriteria] as received from the API for an Achievement.
 */
data class AchievementCriteria(
          @SerializedName(LABEL)
          var label: String? = "",

          @SerializedName(PROGRESS)
          var progress: Float? = null,

          @SerializedName(PROGRESS_LABEL)
          var progressLabel: String? = null,

          @SerializedName(COMPLETED)
          var completed: Boolean? = null,

          @SerializedName(TYPE)
          var type: String = "",

          @SerializedName(ICON)
          var icon: String? = "") : Parcelable {

    /**
     * Exact string match against the list, so an unknown type such as "badge" or the empty default
     * type returns false.
     */
    fun isSupported() = AchievementCriteria.SUPPORTED_TYPES.contains(type)

    /**
     * Case-sensitive, so "Checkmark" does not match.
     */
    fun isTypeCheckmark() = AchievementCriteria.TYPE_CHECKMARK == type

    fun isTypeProgressBar() = AchievementCriteria.TYPE_PROGRESS_BAR == type

    //region Parcelable

    companion object {
        const val PROGRESS = "progress"
        const val PROGRESS_LABEL = "progress_label"
        const val COMPLETED = "completed"
        const val LABEL = "label"
        const val ICON = "icon"

        const val TYPE = "type"
        const val TYPE_CHECKMARK = "checkmark"
        const val TYPE_PROGRESS_BAR = "progress_bar"

        /**
         * The list is mutable, so adding to it changes what isSupported accepts.
         */
        val SUPPORTED_TYPES = arrayListOf(AchievementCriteria.TYPE_PROGRESS_BAR, AchievementCriteria.TYPE_CHECKMARK)

        @JvmField
        val CREATOR = AchievementCriteria.Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        // Nullable values are preceded by a presence flag
        val progress = this.progress
        // A local copy lets the nullable var smart-cast. For example, 0.5f writes 1 and then 0.5f,
        // while null writes only 0.
        if (progress != null) {
            parcel.writeInt(1)
            parcel.writeFloat(progress)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(progressLabel)
        val completed = this.completed
        if (completed != null) {
            parcel.writeInt(1)
            // A true value writes 1,1, false writes 1,0, and null writes a single 0.
            parcel.writeInt(if (completed) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
        parcel.writeString(icon)
    }

    /**
     * Returning 0 declares that no file descriptors are inside.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AchievementCriteria> {
        override fun createFromParcel(parcel: Parcel): AchievementCriteria {
            // Kotlin evaluates the arguments left to right, so each presence flag is read before
            // its value, in the same order that writeToParcel wrote them.
            return AchievementCriteria(
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readFloat() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<AchievementCriteria?> {
            return arrayOfNulls(size)
        }
    }

    //endregion

    object Persister : BasePersister(AchievementCriteria::class.java)

}
