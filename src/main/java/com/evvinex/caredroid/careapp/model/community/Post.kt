/*
 * Defines a community post that is stored as an ORMLite row, filled from JSON by Gson, and passed
 * between Android components as a Parcelable. The nested types ReplyToUser, ActionSummaryList,
 * PollsList and PollsVotesMap each write and read their own parcel format, and Post.writeToParcel
 * nests those formats inside its own. Post.CREATOR must read every value in exactly the order
 * writeToParcel writes it, because the constructor call there is positional. Nullable members are
 * preceded by a 1/0 presence flag. Derived properties give the like state, reply permission, the
 * poll to show and avatar URLs.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.community.PostDao
import com.evvinex.caredroid.careapp.utils.communityAvatarUrl
import com.j256.ormlite.table.DatabaseTable
import org.joda.time.DateTime

/**
 * Each field's column name matches its JSON name. The exception is raw, which has no
 * SerializedName, so Gson binds it by the field name itself. postNumber defaults to Int.MAX_VALUE
 * when neither source supplies it.
 */
@DatabaseTable(tableName = "post", daoClass = PostDao::class)
data class Post(
        @com.j256.ormlite.field.DatabaseField(columnName = "actions_summary")
        @com.google.gson.annotations.SerializedName("actions_summary")
        var actionsSummary: ActionSummaryList = ActionSummaryList(),

        @com.j256.ormlite.field.DatabaseField(columnName = "admin")
        @com.google.gson.annotations.SerializedName("admin")
        var admin: Boolean = false,

        @com.j256.ormlite.field.DatabaseField(columnName = "archived")
        @com.google.gson.annotations.SerializedName("archived")
        var archived: Boolean = false,

        @com.j256.ormlite.field.DatabaseField(columnName = "avatar_template")
        @com.google.gson.annotations.SerializedName("avatar_template")
        var avatarTemplate: String = "",

        @com.j256.ormlite.field.DatabaseField(columnName = "closed")
        @com.google.gson.annotations.SerializedName("closed")
        var closed: Boolean = false,

        @com.j256.ormlite.field.DatabaseField(columnName = "created_at")
        @com.google.gson.annotations.SerializedName("created_at")
        var createdAt: DateTime = DateTime.now(),

        @com.j256.ormlite.field.DatabaseField(columnName = "mobile_action_code_text")
        @com.google.gson.annotations.SerializedName("mobile_action_code_text")
        var mobileActionCodeText: String? = null,

        @com.j256.ormlite.field.DatabaseField(columnName = "moderator")
        @com.google.gson.annotations.SerializedName("moderator")
        var moderator: Boolean = false,

        @com.j256.ormlite.field.DatabaseField(columnName = "mobile_cooked")
        @com.google.gson.annotations.SerializedName("mobile_cooked")
        var mobileCooked: String = "",

        @com.j256.ormlite.field.DatabaseField(columnName = "mobile_images")
        @com.google.gson.annotations.SerializedName("mobile_images")
        var mobileImages: MobileImageList = MobileImageList(),

        @com.j256.ormlite.field.DatabaseField(columnName = "polls")
        @com.google.gson.annotations.SerializedName("polls")
        var pollsList: PollsList? = null,

        @com.j256.ormlite.field.DatabaseField(columnName = "polls_votes")
        @com.google.gson.annotations.SerializedName("polls_votes")
        var pollsVotesMap: PollsVotesMap? = null,

        @com.j256.ormlite.field.DatabaseField(columnName = "post_number")
        @com.google.gson.annotations.SerializedName("post_number")
        var postNumber: Int = Int.MAX_VALUE,

        @com.j256.ormlite.field.DatabaseField(columnName = "raw")
        var raw: String? = null,

        @com.j256.ormlite.field.DatabaseField(columnName = "reply_count")
        @com.google.gson.annotations.SerializedName("reply_count")
        var replyCount: Int = 0,

        @com.j256.ormlite.field.DatabaseField(columnName = "reply_to_post_number")
        @com.google.gson.annotations.SerializedName("reply_to_post_number")
        var replyToPostNumber: Int? = null,

        @com.j256.ormlite.field.DatabaseField(columnName = "reply_to_user")
        @com.google.gson.annotations.SerializedName("reply_to_user")
        var replyToUser: ReplyToUser? = null,

        @com.j256.ormlite.field.DatabaseField(columnName = "staff")
        @com.google.gson.annotations.SerializedName("staff")
        var staff: Boolean = false,

        @com.j256.ormlite.field.DatabaseField(columnName = "topic_id")
        @com.google.gson.annotations.SerializedName("topic_id")
        var topicId: Long? = null,

        @com.j256.ormlite.field.DatabaseField(columnName = "username")
        @com.google.gson.annotations.SerializedName("username")
        var username: String = ""
) : BaseCommunityCachedModel(), Parcelable {

    // Parcels as two strings, username and then avatarTemplate. The CREATOR reads them back in
    // that same order.
    data class ReplyToUser(
            @com.google.gson.annotations.SerializedName("username")
            val username: String,
            @com.google.gson.annotations.SerializedName("avatar_template")
            val avatarTemplate: String) : Parcelable {

        object Persister : BasePersister(Post.ReplyToUser::class.java)

        val smallAvatarUrl: String
            get() {
                // Uses the same template and size argument 60 as Post.smallAvatarUrl, so both give
                // the same result for the same template.
                return communityAvatarUrl(avatarTemplate, 60)
            }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(username)
            dest.writeString(avatarTemplate)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ReplyToUser> {

                override fun createFromParcel(input: Parcel): ReplyToUser? {
                    // The read order must match writeToParcel. Swapping the two reads would
                    // exchange the username and the avatar template.
                    return ReplyToUser(input.readString(), input.readString())
                }

                override fun newArray(size: Int) = arrayOfNulls<ReplyToUser>(size)
            }
        }
    }

    class ActionSummaryList : ArrayList<ActionSummary>(), Parcelable {
        object Persister : BasePersister(Post.ActionSummaryList::class.java)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            /**
             * The leading 1 is what the CREATOR tests before reading the list. Post.writeToParcel
             * writes no flag of its own for actionsSummary, so this value is the only presence
             * marker in the parcel.
             */
            dest.writeInt(1)
            dest.writeTypedList(this)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Post.ActionSummaryList> {

                override fun createFromParcel(input: Parcel): Post.ActionSummaryList? {
                    // A 0 flag gives null. Post's CREATOR casts that result to a non-null type, so
                    // the list must always have been written with this method.
                    return if (input.readInt() != 0) Post.ActionSummaryList().apply { input.readTypedList(this, ActionSummary.CREATOR) } else null
                }

                override fun newArray(size: Int) = arrayOfNulls<Post.ActionSummaryList>(size)
            }
        }
    }

    class PollsList : ArrayList<Poll>(), Parcelable {
        object Persister : BasePersister(Post.PollsList::class.java)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            /**
             * Post writes its own presence flag before calling this method. A present list
             * therefore starts with two 1s: Post's flag, then this one.
             */
            dest.writeInt(1)
            dest.writeTypedList(this)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Post.PollsList> {

                override fun createFromParcel(input: Parcel): Post.PollsList? {
                    return if (input.readInt() != 0) Post.PollsList().apply { input.readTypedList(this, Poll.CREATOR) } else null
                }

                override fun newArray(size: Int) = arrayOfNulls<Post.PollsList>(size)
            }
        }
    }

    class PollsVotesMap : HashMap<kotlin.String, kotlin.collections.ArrayList<kotlin.String>>(), Parcelable {
        object Persister : BasePersister(Post.PollsVotesMap::class.java)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
            /**
             * The layout is flag 1, then the entry count, then a key string and a string list for
             * each entry. For example, {"p":["a","b"]} becomes 1, 1, "p", ["a","b"].
             */
            dest.writeInt(size)
            forEach { dest.writeString(it.key); dest.writeStringList(it.value) }
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Post.PollsVotesMap> {

                override fun createFromParcel(input: Parcel): Post.PollsVotesMap? {
                    // Reads the count, then repeats the put that many times, reading a key and
                    // then its list in the same order they were written.
                    return if (input.readInt() != 0) Post.PollsVotesMap().apply { repeat(input.readInt()) { put(input.readString(), input.createStringArrayList()) } } else null
                }

                override fun newArray(size: Int) = arrayOfNulls<Post.PollsVotesMap>(size)
            }
        }
    }

    // The action summary with id 2 holds the like state
    private val likeActionSummary: ActionSummary?
        get() {
            // Returns null when no summary has id 2. In that case isLiked is false, setting it
            // does nothing, canPerformLike is false and likesCount is 0.
            return actionsSummary.firstOrNull { it.id == 2L }
        }

    var isLiked: Boolean
        get() {
            // A null acted value on a present summary also counts as not liked.
            return likeActionSummary?.let { likeActionSummary: ActionSummary ->
                return@let likeActionSummary.acted ?: false
            } ?: false
        }
        set(value) {
            // The new value is stored on the shared summary object inside actionsSummary, so it
            // also shows in whatever is parcelled or persisted afterwards. With no like summary,
            // the assignment is silently dropped.
            likeActionSummary?.let {
                it.acted = value
            }
        }

    // A missing summary or a null canAct both yield false.
    fun canPerformLike(): Boolean {
        return likeActionSummary?.canAct ?: false
    }

    fun canPerformUnlike(): Boolean {
        // Requires the post to be liked already and the summary to allow undo. If either is false
        // or null, the result is false.
        return isLiked && (likeActionSummary?.canUndo ?: false)
    }

    val canReply: Boolean
        get() {
            // A post that is either closed or archived cannot be replied to.
            return !closed && !archived
        }

    val hasReplies: Boolean
        get() = replyCount > 0

    val hasVotedForPoll: Boolean
        get() = isPresent(pollVoteOptionIds)

    val likesCount: Int
        get() = likeActionSummary?.count?.let {
            return@let it
        } ?: 0

    val mediumAvatarUrl: String
        get() {
            // Same template as smallAvatarUrl, with the size argument 80 instead of 60.
            return communityAvatarUrl(avatarTemplate, 80)
        }

    val smallAvatarUrl: String
        get() {
            return communityAvatarUrl(avatarTemplate, 60)
        }

    val mobileImageUrls: List<String>
        get() {
            // Keeps the order of mobileImages; an empty list gives an empty list.
            return mobileImages.map { it.imageUrl }
        }

    private val polls: List<Poll>?
        get() {
            // Keeps only polls whose type is supported. It returns null only when pollsList is
            // null, and an empty list when no poll qualifies.
            pollsList?.let { pollsList ->
                return pollsList.filter {
                    it.isSupportedPollType
                }
            }
            return null
        }

    val poll: Poll?
        get() = polls?.firstOrNull()

    val pollVoteOptionIds: List<String>
        get() {
            // Looks up votes by the chosen poll's name. For example, poll name "poll" with the map
            // {"poll":["x1"]} gives ["x1"]. No poll, no map or no entry each give an empty list.
            return poll?.let {
                pollsVotesMap?.get(it.name)
            } ?: listOf()
        }

    companion object {
        /**
         * Each constant equals the column and JSON name on the matching constructor field.
         */
        const val POST_NUMBER = "post_number"
        const val MOBILE_COOKED = "mobile_cooked"
        const val RAW = "raw"
        const val MOBILE_ACTION_CODE_TEXT = "mobile_action_code_text"
        const val CREATED_AT = "created_at"
        const val CLOSED = "closed"
        const val ARCHIVED = "archived"
        const val REPLY_COUNT = "reply_count"
        const val TOPIC_ID = "topic_id"
        const val POLLS = "polls"
        const val POLLS_VOTES = "polls_votes"
        const val USERNAME = "username"
        const val AVATAR_TEMPLATE = "avatar_template"
        const val MOBILE_IMAGES = "mobile_images"
        const val ACTIONS_SUMMARY = "actions_summary"
        const val REPLY_TO_USER = "reply_to_user"
        const val REPLY_TO_POST_NUMBER = "reply_to_post_number"
        const val STAFF = "staff"
        const val MODERATOR = "moderator"
        const val ADMIN = "admin"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Post> {

            override fun createFromParcel(input: Parcel): Post? {
                // The arguments follow the constructor's parameter order, which is also the order
                // writeToParcel writes them. Adding or moving a field means changing the
                // constructor, this call and writeToParcel together.
                return Post(
                        ActionSummaryList.CREATOR.createFromParcel(input) as ActionSummaryList,
                        input.readInt() != 0,
                        input.readInt() != 0,
                        input.readString(),
                        input.readInt() != 0,
                        input.readSerializable() as DateTime,
                        input.readString(),
                        input.readInt() != 0,
                        input.readString(),
                        MobileImageList.CREATOR.createFromParcel(input) as MobileImageList,
                        if (input.readInt() != 0) {
                            // Reads Post's outer flag here; PollsList.CREATOR then reads the
                            // list's own inner flag.
                            PollsList.CREATOR.createFromParcel(input)
                        } else {
                            null
                        },
                        if (input.readInt() != 0) {
                            PollsVotesMap.CREATOR.createFromParcel(input)
                        } else {
                            null
                        },
                        input.readInt(),
                        input.readString(),
                        input.readInt(),
                        if (input.readInt() != 0) {
                            // A 0 flag means no reply-to post number was written, so no int
                            // follows.
                            input.readInt()
                        } else {
                            null
                        },
                        if (input.readInt() != 0) {
                            ReplyToUser.CREATOR.createFromParcel(input)
                        } else {
                            null
                        },
                        input.readInt() != 0,
                        if (input.readInt() != 0) {
                            // topicId is written as a long after its flag, so it is read back with
                            // readLong, not readInt.
                            input.readLong()
                        } else {
                            null
                        },
                        input.readString())
            }


            override fun newArray(size: Int) = arrayOfNulls<Post>(size)
        }
    }

    /**
     * Parcelable implementation
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written without an outer flag, unlike pollsList. The list writes its own leading 1,
        // which ActionSummaryList.CREATOR checks.
        actionsSummary.writeToParcel(dest, 0)
        dest.writeInt(if (admin) 1 else 0)
        dest.writeInt(if (archived) 1 else 0)
        dest.writeString(avatarTemplate)
        dest.writeInt(if (closed) 1 else 0)
        // createdAt is written as a Serializable, and the CREATOR casts readSerializable back to
        // DateTime.
        dest.writeSerializable(createdAt)
        dest.writeString(mobileActionCodeText)
        dest.writeInt(if (moderator) 1 else 0)
        dest.writeString(mobileCooked)
        mobileImages.writeToParcel(dest, 0)
        // The let block ends with a Unit call, which is never null. The elvis branch therefore
        // writes 0 only when pollsList itself is null.
        pollsList?.let { pollsList ->
            dest.writeInt(1)
            pollsList.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        pollsVotesMap?.let { pollsVotesMap ->
            dest.writeInt(1)
            pollsVotesMap.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)
        // Written even when it still holds the Int.MAX_VALUE default.
        dest.writeInt(postNumber)
        dest.writeString(raw)
        dest.writeInt(replyCount)
        replyToPostNumber?.let { replyToPostNumber ->
            dest.writeInt(1)
            dest.writeInt(replyToPostNumber)
        } ?: dest.writeInt(0)

        replyToUser?.let { replyToUser ->
            dest.writeInt(1)
            replyToUser.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        // The flags and values from here on must stay in step with the last four CREATOR
        // arguments.
        dest.writeInt(if (staff) 1 else 0)
        topicId?.let { topicId ->
            dest.writeInt(1)
            dest.writeLong(topicId)
        } ?: dest.writeInt(0)

        // username is the final value, matching the last constructor argument.
        dest.writeString(username)
    }
}
