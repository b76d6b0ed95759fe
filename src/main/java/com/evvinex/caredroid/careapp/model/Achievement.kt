/*
 * Models an achievement that is read from JSON with Gson, stored by ORMLite in the achievements
 * table through AchievementDao, and flattened to a Parcel as a Parcelable. Derived getters turn
 * the stored URL into a Uri, narrow the criteria to supported ones and decide completion from
 * progress. writeToParcel and the CREATOR work strictly by position, so both must keep the same
 * field order. An int presence flag comes before each nullable Int or nested object. Two nested
 * types, the criteria list and the action button, carry their own parcel code and a Persister
 * object.
 */
package com.evvinex.caredroid.careapp.model

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.AchievementDao
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The same companion constants name both the JSON key and the column, so changing a constant
 * changes both; personLocalId has a column but no SerializedName key.
 */
@DatabaseTable(tableName = "achievements", daoClass = AchievementDao::class)
data class Achievement(
        @SerializedName(PERSON_ID)
        @DatabaseField(columnName = PERSON_ID)
        var personId: String? = BaseCachedModel.INVALID_SERVER_ID,

        @DatabaseField(columnName = PERSON_LOCAL_ID)
        var personLocalId: Long = 0,

        @SerializedName(NAME)
        @DatabaseField(columnName = NAME)
        var name: String = "",

        @SerializedName(PROGRESS)
        @DatabaseField(columnName = PROGRESS)
        var progress: Float = 0f,

        @SerializedName(PROGRESS_LABEL)
        @DatabaseField(columnName = PROGRESS_LABEL)
        var progressLabel: String? = null,

        @SerializedName(IMAGE_URL)
        @DatabaseField(columnName = IMAGE_URL)
        var imageUrl: String? = null,

        @SerializedName(DESCRIPTION)
        @DatabaseField(columnName = DESCRIPTION)
        var description: String? = null,

        @SerializedName(ANALYTICS_NAME)
        @DatabaseField(columnName = ANALYTICS_NAME)
        var analyticsName: String? = null,

        @SerializedName(CODE)
        @DatabaseField(columnName = CODE)
        var code: String? = null,

        @SerializedName(SORT_ORDER)
        @DatabaseField(columnName = SORT_ORDER)
        var sortOrder: Int? = null,

        @SerializedName(CRITERIA)
        @DatabaseField(columnName = CRITERIA)
        private var criteria: AchievementCriteriaList? = null,

        @SerializedName(COMPLETED_AT)
        @DatabaseField(columnName = COMPLETED_AT)
        var completedAt: String? = null,

        @SerializedName(ACTION_BUTTON)
        @DatabaseField(columnName = ACTION_BUTTON)
        var actionButton: ActionButton? = null
) : BaseCachedModel(), Parcelable {


    // Null only when imageUrl is null; any other string goes straight to Uri.parse.
    val imageUri: Uri?
        get() = if (imageUrl == null) null else Uri.parse(imageUrl)

    // Null when criteria is null; otherwise a new list keeping only entries whose isSupported()
    // returns true, which may be empty.
    val supportedCriteria: List<AchievementCriteria>?
        get() = criteria?.filter { criteria -> criteria.isSupported() }

    // Exact float equality: progress 1.0f counts as completed, while 0.999f or 1.01f does not.
    val isCompleted: Boolean
        get() = progress == 1.0f


    // Only the local id is taken from the parent reference; personId keeps whatever server id it
    // already has.
    override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.mLocalId
    }

    //========================================
    // Parcelable
    //========================================

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order must match the argument order read in CREATOR.createFromParcel; moving one
        // write shifts every later read.
        dest.writeString(personId)
        dest.writeLong(personLocalId)
        dest.writeString(name)
        dest.writeFloat(progress)
        dest.writeString(progressLabel)
        dest.writeString(imageUrl)
        dest.writeString(description)
        dest.writeString(analyticsName)
        dest.writeString(code)
        // A nullable Int is sent as a flag then the value: sortOrder 5 writes 1 then 5, null
        // writes only 0.
        dest.writeInt(if (sortOrder != null) 1 else 0)
        if (sortOrder != null)
            dest.writeInt(sortOrder!!)
        // Non-null criteria writes this flag and then the list's own marker, so two ints of 1
        // reach the parcel.
        dest.writeInt(if (criteria != null) 1 else 0)
        if (criteria != null) {
            criteria!!.writeToParcel(dest, 0)
        }
        dest.writeString(completedAt)
        // The flag is followed by the button's label and actionUrl strings.
        dest.writeInt(if (actionButton != null) 1 else 0)
        if (actionButton != null) {
            actionButton!!.writeToParcel(dest, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    //========================================
    // Parcelable Helper
    //========================================

    companion object {

        const val PERSON_ID = "person_id"
        const val PERSON_LOCAL_ID = "person_local_id"
        const val NAME = "name"
        const val PROGRESS = "progress"
        const val PROGRESS_LABEL = "progress_label"
        const val IMAGE_URL = "image_url"
        const val DESCRIPTION = "description"
        const val ANALYTICS_NAME = "analytics_name"
        const val CODE = "code"
        const val SORT_ORDER = "sort_order"
        const val CRITERIA = "criteria"
        const val COMPLETED_AT = "completed_at"
        const val ACTION_BUTTON = "action_button"
        /**
         * Used only by the nested ActionButton's JSON keys.
         */
        const val LABEL = "label"
        const val ACTION_URL = "action_url"

        @JvmField val CREATOR: Parcelable.Creator<Achievement> = object : Parcelable.Creator<Achievement> {
            override fun createFromParcel(source: Parcel): Achievement {
                // Arguments are positional in constructor order; each conditional consumes its
                // flag int first and reads the value only when the flag is non-zero, and name uses
                // !! because writeToParcel always writes a non-null name.
                return Achievement(
                        source.readString(),
                        source.readLong(),
                        source.readString()!!,
                        source.readFloat(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() != 0) source.readInt() else null,
                        if (source.readInt() != 0) AchievementCriteriaList.CREATOR.createFromParcel(source) else null,
                        source.readString(),
                        if (source.readInt() != 0) ActionButton.CREATOR.createFromParcel(source) else null
                )
            }

            override fun newArray(size: Int): Array<Achievement?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    class AchievementCriteriaList : ArrayList<AchievementCriteria>(), Parcelable {

        object Persister : BasePersister(AchievementCriteriaList::class.java)

        // Only a presence marker is written; the list entries are not parceled.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField val CREATOR: Parcelable.Creator<AchievementCriteriaList> = object : Parcelable.Creator<AchievementCriteriaList> {
                override fun createFromParcel(source: Parcel): AchievementCriteriaList? {
                    // Reading a marker of 1 yields a new empty list, since no entries follow it;
                    // after a parcel round trip supportedCriteria is therefore empty rather than
                    // null.
                    return if (source.readInt() != 0) { AchievementCriteriaList() } else { null }
                }

                override fun newArray(size: Int): Array<AchievementCriteriaList?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    // Both fields are non-null and keyed in JSON by LABEL and ACTION_URL from the outer companion.
    @SuppressLint("ParcelCreator")
    data class ActionButton(@SerializedName(LABEL) val label: String, @SerializedName(ACTION_URL) val actionUrl: String) : Parcelable {

        object Persister: BasePersister(ActionButton::class.java)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(label)
            dest.writeString(actionUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<ActionButton> = object : Parcelable.Creator<ActionButton> {
                override fun createFromParcel(source: Parcel): ActionButton {
                    // Reads label then actionUrl, the order writeToParcel uses; !! holds because
                    // both were written from non-null properties.
                    return ActionButton(source.readString()!!, source.readString()!!)
                }

                override fun newArray(size: Int): Array<ActionButton?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
