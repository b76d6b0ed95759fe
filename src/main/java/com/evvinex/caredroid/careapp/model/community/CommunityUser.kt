/*
 * Models a community user as an ORMLite row, a Gson-mapped JSON object and a Parcelable. Column
 * and JSON names come from shared constants. Avatar URLs are built from avatarTemplate at two
 * sizes. The nested UserSummary is parceled inline after a presence flag, so writeToParcel and
 * CREATOR must keep the same field order.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.dao.community.CommunityUserDao
import com.evvinex.caredroid.careapp.utils.communityAvatarUrl
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * As a data class, its generated equals, hashCode and copy cover only these six constructor
 * properties.
 */
@DatabaseTable(tableName = "community_user", daoClass = CommunityUserDao::class)
data class CommunityUser(
    @DatabaseField(columnName = AVATAR_TEMPLATE)
    @SerializedName(AVATAR_TEMPLATE)
    var avatarTemplate: String = "",
    @DatabaseField(columnName = SEEN_NOTIFICATION_ID)
    @SerializedName(SEEN_NOTIFICATION_ID)
    var seenNotificationId: Long = 0,
    @DatabaseField(columnName = STAFF)
    @SerializedName(STAFF)
    var staff: Boolean = false,
    @DatabaseField(columnName = UNREAD_NOTIFICATIONS)
    @SerializedName(UNREAD_NOTIFICATIONS)
    var unreadNotifications: Int = 0,
    @DatabaseField(columnName = USERNAME)
    @SerializedName(USERNAME)
    var username: String = "",
    @DatabaseField(columnName = USER_SUMMARY)
    @SerializedName(USER_SUMMARY)
    var userSummary: UserSummary? = null
) : BaseCommunityCachedModel() {
    /**
     * Both avatar helpers pass the same template to communityAvatarUrl and differ only in the size
     * argument, 120 here and 80 below.
     */
    fun largeAvatarUrl() = communityAvatarUrl(avatarTemplate, 120)

    fun smallAvatarUrl() = communityAvatarUrl(avatarTemplate, 80)

    /**
     * The write order is: template, seen id, staff as 1 or 0, unread count, username, and then the
     * summary flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(avatarTemplate)
        dest.writeLong(seenNotificationId)
        dest.writeInt(if (staff) 1 else 0)
        dest.writeInt(unreadNotifications)
        dest.writeString(username)
        // The nullable summary is preceded by a presence flag
        userSummary?.let { userSummary ->
            dest.writeInt(1)
            // The summary writes its own fields into the same parcel, so UserSummary.CREATOR must
            // read them right after the flag.
            userSummary.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityUser> = object : Parcelable.Creator<CommunityUser> {
            // Reads back in writeToParcel order. A zero summary flag leaves userSummary null and
            // reads no further bytes.
            override fun createFromParcel(parcel: Parcel) = CommunityUser(
                avatarTemplate = parcel.readString(),
                seenNotificationId = parcel.readLong(),
                staff = (parcel.readInt() != 0),
                unreadNotifications = parcel.readInt(),
                username = parcel.readString(),
                userSummary = if (parcel.readInt() != 0) UserSummary.CREATOR.createFromParcel(parcel) else null
            )

            override fun newArray(size: Int) = arrayOfNulls<CommunityUser>(size)
        }
    }
}
