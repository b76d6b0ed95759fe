/*
 * Models one community notification that is stored as an ORMLite row, filled from JSON by Gson and
 * passed between Android components as a Parcelable. The same key constants name both the database
 * column and the JSON field of each property, so renaming one constant changes both mappings at
 * once. writeToParcel and CREATOR.createFromParcel must move the six properties in the same order,
 * with the same presence flags for the nullable values. The integer notificationType selects
 * iconDrawable through iconMap, and topicId with postNumber builds topicCiUri.
 */
@file:JvmName("CommunityNotificationKt")

package com.evvinex.caredroid.careapp.model.community

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes
import androidx.annotation.IntDef

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.CUSTOM
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.EDITED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.GRANTED_BADGE
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.GROUP_MENTIONED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.GROUP_MESSAGE_SUMMARY
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.INVITED_TO_PRIVATE_MESSAGE
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.INVITED_TO_TOPIC
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.INVITEE_ACCEPTED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.LIKED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.LIKED_CONSOLIDATED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.LINKED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.MENTIONED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.MOVED_POST
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.POSTED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.PRIVATE_MESSAGE
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.QUOTED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.REPLIED
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.TOPIC_REMINDER
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.UNKNOWN
import com.evvinex.caredroid.careapp.model.community.CommunityNotification.NotificationType.Companion.WATCHING_FIRST_POST
import com.evvinex.caredroid.careapp.model.dao.community.CommunityNotificationDao
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicResolver
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import org.joda.time.DateTime

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor
 * that ORMLite and Gson can use before setting the fields.
 */
@DatabaseTable(tableName = "community_notification", daoClass = CommunityNotificationDao::class)
class CommunityNotification(
    @DatabaseField(columnName = CREATED_AT)
    @SerializedName(CREATED_AT)
    var createdAt: DateTime = DateTime.now(),
    @NotificationType
    @DatabaseField(columnName = NOTIFICATION_TYPE)
    @SerializedName(NOTIFICATION_TYPE)
    var notificationType: Int = UNKNOWN,
    @DatabaseField(columnName = MOBILE_HTML)
    @SerializedName(MOBILE_HTML)
    var mobileHtml: String? = null,
    @DatabaseField(columnName = POST_NUMBER)
    @SerializedName(POST_NUMBER)
    var postNumber: Int? = null,
    @DatabaseField(columnName = READ)
    @SerializedName(READ)
    var read: Boolean = false,
    @DatabaseField(columnName = TOPIC_ID)
    @SerializedName(TOPIC_ID)
    var topicId: Long? = null
) : BaseCommunityCachedModel() {
    /**
     * Lists the only ints that lint accepts where a NotificationType-annotated value is assigned;
     * a code added to the companion must also be added here, and usually to iconMap.
     */
    @IntDef(
        value = [
            UNKNOWN,
            MENTIONED,
            REPLIED,
            QUOTED,
            EDITED,
            LIKED,
            PRIVATE_MESSAGE,
            INVITED_TO_PRIVATE_MESSAGE,
            INVITEE_ACCEPTED,
            POSTED,
            MOVED_POST,
            LINKED,
            GRANTED_BADGE,
            INVITED_TO_TOPIC,
            CUSTOM,
            GROUP_MENTIONED,
            GROUP_MESSAGE_SUMMARY,
            WATCHING_FIRST_POST,
            TOPIC_REMINDER,
            LIKED_CONSOLIDATED
        ]
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class NotificationType {
        /**
         * Codes 0 through 19 are the integers held in the notification_type column and JSON field;
         * renumbering one changes how rows that are already stored or received are read.
         */
        companion object {
            const val UNKNOWN = 0
            const val MENTIONED = 1
            const val REPLIED = 2
            const val QUOTED = 3
            const val EDITED = 4
            const val LIKED = 5
            const val PRIVATE_MESSAGE = 6
            const val INVITED_TO_PRIVATE_MESSAGE = 7
            const val INVITEE_ACCEPTED = 8
            const val POSTED = 9
            const val MOVED_POST = 10
            const val LINKED = 11
            const val GRANTED_BADGE = 12
            const val INVITED_TO_TOPIC = 13
            const val CUSTOM = 14
            const val GROUP_MENTIONED = 15
            const val GROUP_MESSAGE_SUMMARY = 16
            const val WATCHING_FIRST_POST = 17
            const val TOPIC_REMINDER = 18
            const val LIKED_CONSOLIDATED = 19
        }
    }

    /**
     * Writes the fields in a fixed order that createFromParcel reads back. For example, postNumber
     * 5 writes 1 and then 5, while null writes only 0, so the reader reads the second int only
     * after a nonzero flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The DateTime goes through Java serialization, and the reader casts the result back to
        // DateTime.
        dest.writeSerializable(createdAt)
        dest.writeInt(notificationType)
        dest.writeString(mobileHtml)
        // Nullable values are preceded by a presence flag
        postNumber?.let { postNumber ->
            dest.writeInt(1)
            dest.writeInt(postNumber)
        } ?: dest.writeInt(0)
        // The boolean is stored as 1 or 0; the reader treats any nonzero int as true.
        dest.writeInt(if (read) 1 else 0)
        topicId?.let { topicId ->
            dest.writeInt(1)
            // The topic id is written as a long, so the reader must use readLong after a nonzero
            // flag, not readInt.
            dest.writeLong(topicId)
        } ?: dest.writeInt(0)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Looks up notificationType in iconMap. UNKNOWN, and any code missing from the map such as 20,
     * falls back to the generic notifications drawable.
     */
    val iconDrawable: Int
        @DrawableRes
        get() = iconMap[notificationType] ?: R.drawable.ic_notifications_none_white_24px

    /**
     * This is null when topicId is null. Otherwise the resolver gets the topic id together with
     * postNumber, which may itself be null.
     */
    val topicCiUri: Uri?
        get() = topicId?.let { CommunityTopicResolver.buildTopicCiUri(it, postNumber) }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityNotification> = object : Parcelable.Creator<CommunityNotification> {
            // The named arguments are evaluated top to bottom, so their order is the read order
            // and must mirror writeToParcel.
            override fun createFromParcel(parcel: Parcel) = CommunityNotification(
                createdAt = parcel.readSerializable() as DateTime,
                notificationType = parcel.readInt(),
                mobileHtml = parcel.readString(),
                postNumber = if (parcel.readInt() != 0) parcel.readInt() else null,
                read = (parcel.readInt() != 0),
                topicId = if (parcel.readInt() != 0) parcel.readLong() else null
            )

            // Returns an array of the requested size with every slot null, as the Parcelable
            // contract expects.
            override fun newArray(size: Int) = arrayOfNulls<CommunityNotification>(size)
        }

        @JvmField
        val iconMap = mapOf(
            MENTIONED to R.drawable.icon_at,
            REPLIED to R.drawable.icon_reply,
            QUOTED to R.drawable.icon_quote,
            EDITED to R.drawable.icon_edit,
            LIKED to R.drawable.icon_like_on,
            PRIVATE_MESSAGE to R.drawable.icon_comment,
            INVITED_TO_PRIVATE_MESSAGE to R.drawable.icon_comment,
            INVITEE_ACCEPTED to R.drawable.icon_success,
            POSTED to R.drawable.icon_reply,
            MOVED_POST to R.drawable.icon_notification_on,
            LINKED to R.drawable.icon_link,
            GRANTED_BADGE to R.drawable.icon_favorite,
            INVITED_TO_TOPIC to R.drawable.icon_user_add,
            CUSTOM to R.drawable.icon_notification_on,
            GROUP_MENTIONED to R.drawable.icon_at,
            GROUP_MESSAGE_SUMMARY to R.drawable.icon_group,
            WATCHING_FIRST_POST to R.drawable.icon_radiobutton_on,
            TOPIC_REMINDER to R.drawable.icon_notification_on,
            LIKED_CONSOLIDATED to R.drawable.icon_like_on
        )
    }
}
