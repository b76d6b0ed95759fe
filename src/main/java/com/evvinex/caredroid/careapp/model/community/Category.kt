/*
 * Models a community category that is cached in the local category table through CategoryDao and
 * filled from JSON by Gson, which uses the same keys as the column names. It is passed between
 * components as a Parcelable. The companion holds these shared key constants plus the favorite
 * notification levels that the isFavorite properties check against notificationLevel.
 * writeToParcel and Creator.createFromParcel must keep the same field order. shareableUrl builds a
 * web link from the community base URL and the slug.
 */
package com.evvinex.caredroid.careapp.model.community

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.dao.community.CategoryDao
import com.evvinex.caredroid.careapp.service.api.community.CommunityExecutor
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Each serialized key is also the column name, so renaming a constant changes both the JSON
 * mapping and the table schema.
 */
@DatabaseTable(tableName = "category",
        daoClass = CategoryDao::class)
/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Position
 * starts at Int.MAX_VALUE and userCanCreateTopic starts true when no value is given.
 */
class Category(
        @SerializedName(DESCRIPTION_TEXT) @DatabaseField(columnName = DESCRIPTION_TEXT) var description: String = "",
        @SerializedName(NAME) @DatabaseField(columnName = NAME) var name: String = "",
        @NotificationLevel @SerializedName(NOTIFICATION_LEVEL) @DatabaseField(columnName = NOTIFICATION_LEVEL) var notificationLevel: Int? = null,
        @SerializedName(PERMISSION) @DatabaseField(columnName = PERMISSION) var permission: Int? = null,
        @SerializedName(POSITION) @DatabaseField(columnName = POSITION) var position: Int = Int.MAX_VALUE,
        @SerializedName(POST_COUNT) @DatabaseField(columnName = POST_COUNT) var postCount: Int = 0,
        @SerializedName(SLUG) @DatabaseField(columnName = SLUG) var slug: String = "",
        @SerializedName(TOPICS_ALL_TIME) @DatabaseField(columnName = TOPICS_ALL_TIME) var topicsAllTime: Int = 0,
        @SerializedName(TOPIC_COUNT) @DatabaseField(columnName = TOPIC_COUNT) var topicCount: Int = 0,
        @SerializedName(UPLOADED_LOGO) @DatabaseField(columnName = UPLOADED_LOGO) var uploadedLogo: UploadedLogo? = null,
        @SerializedName(USER_CAN_CREATE_TOPIC) @DatabaseField(columnName = USER_CAN_CREATE_TOPIC) var userCanCreateTopic: Boolean = true) : BaseCommunityCachedModel() {

    companion object {
        @JvmField val CREATOR = Creator()

        /**
         * These are the levels counted as favorite: TRACKING (2) without notifications, and
         * WATCHING (3) and WATCHING_FIRST_POST (4) with them. MUTED, REGULAR and null are not
         * favorites.
         */
        @JvmStatic val FAVORITE_NOTIFICATION_LEVELS: Array<Int?> = arrayOf<Int?>(NotificationLevel.TRACKING, NotificationLevel.WATCHING, NotificationLevel.WATCHING_FIRST_POST)

        const val DESCRIPTION_TEXT = "description_text"
        const val NAME = "name"
        const val NOTIFICATION_LEVEL = "notification_level"
        const val PERMISSION = "permission"
        const val POSITION = "position"
        const val POST_COUNT = "post_count"
        const val SLUG = "slug"
        const val TOPICS_ALL_TIME = "topics_all_time"
        const val TOPIC_COUNT = "topic_count"
        const val UPLOADED_LOGO = "uploaded_logo"
        const val USER_CAN_CREATE_TOPIC = "user_can_create_topic"

        /**
         * Negative ids name the all and favorites selections.
         */
        @JvmField val CATEGORY_ID_ALL = -1L
        @JvmField val CATEGORY_ID_FAVORITES = -2L
    }

    /**
     * Marks Int values that hold a level from MUTED (0) to WATCHING_FIRST_POST (4), with runtime
     * retention.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NotificationLevel {
        companion object {
            const val MUTED = 0
            const val REGULAR = 1
            const val TRACKING = 2
            const val WATCHING = 3
            const val WATCHING_FIRST_POST = 4
        }
    }

    class Creator : Parcelable.Creator<Category> {
        override fun newArray(size: Int) = arrayOfNulls<Category>(size)
        /**
         * Reads in writeToParcel order. The nullable ints and the logo are each preceded by a
         * presence flag, and userCanCreateTopic is read as an int where any nonzero value means
         * true.
         */
        override fun createFromParcel(parcel: Parcel) =
                Category(parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        if (parcel.readInt() != 0) UploadedLogo.CREATOR.createFromParcel(parcel) else null,
                        parcel.readInt() != 0)
    }

    /**
     * For example, level 3 gives true, and level 1 or null gives false.
     */
    val isFavorite: Boolean
        get() = FAVORITE_NOTIFICATION_LEVELS.contains(notificationLevel)

    val isFavoriteWithoutNotifications: Boolean
        get() = notificationLevel == NotificationLevel.TRACKING

    /**
     * Only WATCHING (3) and WATCHING_FIRST_POST (4) match here; TRACKING is handled by
     * isFavoriteWithoutNotifications.
     */
    val isFavoriteWithNotifications: Boolean
        get() = arrayOf<Int?>(NotificationLevel.WATCHING, NotificationLevel.WATCHING_FIRST_POST).contains(notificationLevel)

    /**
     * Appends c and the slug as path segments to the base URL. For example, slug caregivers yields
     * the base URL followed by /c/caregivers, and appendPath encodes the slug as one segment.
     */
    val shareableUrl: String
        get() = Uri.parse(CommunityExecutor.baseUrl).buildUpon()
                .appendPath("c")
                .appendPath(slug)
                .toString()

    override fun describeContents() = 0
    /**
     * Field order and presence flags must match Creator.createFromParcel. The logo is written
     * inline after a 1 flag, so UploadedLogo's creator continues reading from the same parcel
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(name)
        notificationLevel?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        permission?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeInt(position)
        parcel.writeInt(postCount)
        parcel.writeString(slug)
        parcel.writeInt(topicsAllTime)
        parcel.writeInt(topicCount)
        uploadedLogo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (userCanCreateTopic) 1 else 0)
    }
}
