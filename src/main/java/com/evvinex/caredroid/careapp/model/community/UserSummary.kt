/*
 * Carries a user's received likes, post count and topic count from JSON and across Parcel
 * boundaries as three ints, written and read back in the same fixed order.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class UserSummary(
        @SerializedName("likes_received") val likesReceived: Int,
        @SerializedName("post_count") val postCount: Int,
        @SerializedName("topic_count") val topicCount: Int
) :  Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(likesReceived)
        parcel.writeInt(postCount)
        parcel.writeInt(topicCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Posts and topics summed, so 12 posts and 3 topics give 15; likes are not included.
     */
    val postAndTopicCount: Int
        get() = (postCount +  topicCount)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserSummary> {
            override fun createFromParcel(parcel: Parcel): UserSummary {
                // Constructor arguments are positional, so the reads must match writeToParcel's
                // order of likes, posts, topics; swapping either side would silently swap fields.
                return UserSummary(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<UserSummary?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Persister : BasePersister(UserSummary::class.java)
}
