/*
 * Represents a community discussion topic that Gson fills from JSON, ORMLite stores in the "topic"
 * table through TopicDao, and Android passes between components as a Parcelable. Read-only
 * properties derive display values from the stored fields: the author, whether replies are
 * allowed, the sort time, the comment count and the share link. The nested types Details,
 * PostStream, Poster, PosterList and PostIds each write and read their own parcel layout.
 * Topic.writeToParcel and Creator.createFromParcel must keep exactly the same field order, so a
 * change to one needs the same change to the other.
 */
package com.evvinex.caredroid.careapp.model.community

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.community.TopicDao
import com.evvinex.caredroid.careapp.service.api.community.CommunityExecutor
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import org.joda.time.DateTime

/**
 * page, postIds and raw carry no SerializedName, so Gson matches them by their Kotlin field names.
 * postStream has no DatabaseField, so it is never stored in the table and comes only from JSON or
 * a parcel.
 */
@DatabaseTable(tableName = "topic", daoClass = TopicDao::class)
data class Topic(
        @SerializedName(ARCHIVED)
        @DatabaseField(columnName = ARCHIVED)
        var archived: Boolean = false,

        @SerializedName(CATEGORY_ID)
        @DatabaseField(columnName = CATEGORY_ID)
        var categoryId: Long = 0L,

        @SerializedName(CREATED_AT)
        @DatabaseField(columnName = CREATED_AT)
        var createdAt: DateTime = DateTime.now(),

        @SerializedName(CLOSED)
        @DatabaseField(columnName = CLOSED)
        var closed: Boolean = false,

        @SerializedName(DETAILS)
        @DatabaseField(columnName = DETAILS)
        var details: Details? = null,

        @SerializedName(LAST_POSTED_AT)
        @DatabaseField(columnName = LAST_POSTED_AT)
        var lastPostedAt: DateTime? = null,

        @SerializedName(LIKE_COUNT)
        @DatabaseField(columnName = LIKE_COUNT)
        var likeCount: Long = 0L,

        @SerializedName(MOBILE_EXCERPT)
        @DatabaseField(columnName = MOBILE_EXCERPT)
        var mobileExcerpt: String = "",

        @SerializedName(MOBILE_IMAGES)
        @DatabaseField(columnName = MOBILE_IMAGES)
        var mobileImages: MobileImageList = MobileImageList(),

        @DatabaseField(columnName = PAGE)
        var page: Int = 0,

        @SerializedName(POSTERS)
        @DatabaseField(columnName = POSTERS)
        var posters: PosterList = PosterList(),

        @SerializedName(POSTS_COUNT)
        @DatabaseField(columnName = POSTS_COUNT)
        var postsCount: Int = 0,

        @DatabaseField(columnName = POST_IDS)
        var postIds: PostIds = PostIds(),

        @SerializedName(POST_STREAM)
        val postStream: PostStream? = null,

        @DatabaseField(columnName = RAW)
        var raw: String? = null,

        @SerializedName(SLUG)
        @DatabaseField(columnName = SLUG)
        var slug: String = "",

        @SerializedName(TITLE)
        @DatabaseField(columnName = TITLE)
        var title: String = "",

        @SerializedName(VIEWS)
        @DatabaseField(columnName = VIEWS)
        var views: Long = 0L
) : BaseCommunityCachedModel(), Parcelable {
    // Null when createdByUser cannot be resolved from either the posters or the details.
    val username: String?
        get() = createdByUser?.username

    // False whenever no creator user is found.
    val showAdminBadge: Boolean
        get() = createdByUser?.staff ?: false

    val isClosedOrArchived: Boolean
        get() = closed || archived

    // Replies are allowed only when the topic is neither closed nor archived; for example,
    // closed=false with archived=true gives false.
    val canReply: Boolean
        get() = !isClosedOrArchived

    // Uses the most recent post time and falls back to the creation time for topics that have no
    // lastPostedAt.
    val time: DateTime
        get() = lastPostedAt ?: createdAt

    val smallAvatarUrl: String?
        get() = createdByUser?.smallAvatarUrl()

    // Prefers the user of the original poster and falls back to details.user; it is null only when
    // both are missing.
    val createdByUser: CommunityUser?
        get() = originalPoster?.user ?: details?.user

    // Takes the first poster whose description contains the substring, so combined descriptions
    // such as "Original Poster, Most Recent Poster" also match. The order of the posters list
    // decides which one wins, and the result is null if none match.
    val originalPoster: Poster?
        get() = posters.find { it.description.contains("Original Poster") }

    // postsCount includes the opening post, so 5 posts give 4 comments. A count of 0 gives 0
    // rather than -1.
    val commentsCount: Int
        get() = Math.max(postsCount - 1, 0)

    val mobileImageUrls: List<String>
        get() = mobileImages.map { it.imageUrl }

    // Builds baseUrl followed by the path segments "t" and id, where id comes from
    // BaseCommunityCachedModel. appendPath encodes each segment.
    val shareableUrl: String
        get() = Uri.parse(CommunityExecutor.baseUrl).buildUpon()
            .appendPath("t").appendPath(id).build().toString()

    // Reads the ids from postStream, not from the stored postIds field, so this is null whenever
    // postStream is absent, which includes topics loaded from the table.
    fun postIds(): List<Long>? {
        return postStream?.stream

    }

    // Posts exist only in postStream, so this is null when it is absent.
    fun posts(): List<Post>? {
        return postStream?.posts
    }

    // Holds the topic creator, taken from the JSON key "created_by".
    data class Details(
        @SerializedName("created_by")
        val user: CommunityUser
    ) : Parcelable {
        /**
         * Writes the user with no presence marker, so the Creator below always reads a user back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            user.writeToParcel(dest, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        object Persister : BasePersister(Details::class.java)

        class Creator : Parcelable.Creator<Details> {
            override fun createFromParcel(parcel: Parcel): Details {
                return Details(CommunityUser.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Details?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = Creator()
        }
    }

    // Carries the loaded posts together with the full list of post ids from the "post_stream" JSON
    // object.
    data class PostStream(
        @SerializedName("posts")
        val posts: MutableList<Post>,
        @SerializedName("stream")
        val stream: MutableList<Long>
    ) : Parcelable {
        /**
         * The layout is the post count, each post, the id count, then each id. The Creator reads
         * them back in that same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(posts.size)
            posts.forEach { it.writeToParcel(dest, 0) }
            dest.writeInt(stream.size)
            stream.forEach { dest.writeLong(it) }
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<PostStream> {
            override fun createFromParcel(parcel: Parcel): PostStream {
                // Each size is read before its loop, so a count of 0 gives an empty list and the
                // reader stays aligned with the next field.
                val postSize = parcel.readInt()
                val posts = mutableListOf<Post>()
                for (i in 0 until postSize) {
                    posts += Post.CREATOR.createFromParcel(parcel)
                }
                val streamSize = parcel.readInt()
                val stream = mutableListOf<Long>()
                for (i in 0 until streamSize) {
                    stream += parcel.readLong()
                }
                return PostStream(posts, stream)
            }

            override fun newArray(size: Int): Array<PostStream?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = Creator()
        }
    }

    // One entry of the topic's posters list. The user may be absent when the JSON has only
    // user_id.
    data class Poster(
        @SerializedName("description")
        val description: String,
        @SerializedName("user_id")
        val userId: Long,
        @SerializedName("user")
        var user: CommunityUser? = null
    ) : Parcelable {
        /**
         * The layout is the description, the userId, then 1 followed by the user, or 0 when there
         * is no user.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(description)
            parcel.writeLong(userId)
            if (user != null) {
                parcel.writeInt(1)
                user!!.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        object Persister : BasePersister(Poster::class.java)

        class Creator : Parcelable.Creator<Poster> {
            /**
             * Arguments are evaluated in order, so the reads match the writer's layout:
             * description, userId, marker, user.
             */
            override fun createFromParcel(parcel: Parcel): Poster {
                return Poster(
                    parcel.readString(),
                    parcel.readLong(),
                    if (parcel.readInt() != 0) CommunityUser.CREATOR.createFromParcel(parcel) else null
                )

            }

            override fun newArray(size: Int): Array<Poster?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR = Creator()
        }
    }

    /**
     * Wrapper for container used to store List<Poster> in DB.
     */
    class PosterList : ArrayList<Poster>(), Parcelable {

        /**
         * A presence marker, then the posters; the creator reads them back into a new PosterList.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The writer always puts 1 here, so the Creator never returns null for data written by
            // this method. Topic's Creator relies on this with its !!.
            dest.writeInt(1)
            // writeTypedList writes the count and then each Poster through Poster.writeToParcel.
            // The Creator reads them back with readTypedList and Poster.CREATOR.
            dest.writeTypedList(this)
        }

        override fun describeContents(): Int {
            return 0
        }

        object Persister : BasePersister(PosterList::class.java)

        class Creator : Parcelable.Creator<PosterList> {
            override fun createFromParcel(parcel: Parcel): PosterList? {
                // A marker of 0 gives null; any other value reads the typed list into a new
                // PosterList.
                return if (parcel.readInt() != 0) PosterList().apply { parcel.readTypedList(this, Poster.CREATOR) } else null
            }

            override fun newArray(size: Int): Array<PosterList?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = Creator()
        }
    }

    /**
     * Wrapper for container used to store List<Long> in DB.
     */
    class PostIds : ArrayList<Long>(), Parcelable {

        /**
         * Like PosterList, a presence marker, then the count and each id.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The marker is always 1, which keeps the !! in Topic's Creator from failing on data
            // written here.
            dest.writeInt(1)
            dest.writeInt(size)
            forEach { dest.writeLong(it) }
        }

        override fun describeContents(): Int {
            return 0
        }

        object Persister : BasePersister(PostIds::class.java)

        class Creator : Parcelable.Creator<PostIds> {
            override fun createFromParcel(parcel: Parcel): PostIds? {
                // Reads the marker, then the count, then that many longs. For example, ints 1 and
                // 2 followed by longs 7 and 9 give [7, 9].
                return if (parcel.readInt() != 0) PostIds().apply { repeat(parcel.readInt()) { add(parcel.readLong()) } } else null
            }

            override fun newArray(size: Int): Array<PostIds?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = Creator()
        }
    }

    // Each write here must line up with the constructor argument at the same position in
    // Creator.createFromParcel. The nullable nested objects are preceded by a 1/0 marker, while
    // the list wrappers write their own markers.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (archived) 1 else 0)
        dest.writeLong(categoryId)
        // DateTime is Serializable, so it goes through writeSerializable. A null lastPostedAt
        // below is written the same way and read back as null.
        dest.writeSerializable(createdAt)
        dest.writeInt(if (closed) 1 else 0)
        if (details != null) {
            dest.writeInt(1)
            details!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeSerializable(lastPostedAt)
        dest.writeLong(likeCount)
        dest.writeString(mobileExcerpt)
        mobileImages.writeToParcel(dest, 0)
        dest.writeInt(page)
        posters.writeToParcel(dest, 0)
        dest.writeInt(postsCount)
        postIds.writeToParcel(dest, 0)
        // postStream is a val, so the null check smart-casts it and no !! is needed.
        if (postStream != null) {
            dest.writeInt(1)
            postStream.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(raw)
        dest.writeString(slug)
        dest.writeString(title)
        dest.writeLong(views)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Topic> {
        override fun createFromParcel(parcel: Parcel): Topic {
            // The arguments are positional and read in the writer's order: archived, categoryId,
            // createdAt, closed, details, lastPostedAt, likeCount, mobileExcerpt, mobileImages,
            // page, posters, postsCount, postIds, postStream, raw, slug, title, views.
            return Topic(
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readSerializable() as DateTime,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) Details.CREATOR.createFromParcel(parcel) else null,
                parcel.readSerializable() as DateTime?,
                parcel.readLong(),
                parcel.readString(),
                MobileImageList.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                PosterList.CREATOR.createFromParcel(parcel)!!,
                parcel.readInt(),
                PostIds.CREATOR.createFromParcel(parcel)!!,
                if (parcel.readInt() != 0) PostStream.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<Topic?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Each constant serves as both the Gson key and the ORMLite column name, so JSON keys and
         * table columns share one spelling.
         */
        const val ARCHIVED = "archived"
        const val CATEGORY_ID = "category_id"
        const val CREATED_AT = "created_at"
        const val CLOSED = "closed"
        const val DETAILS = "details"
        const val LAST_POSTED_AT = "last_posted_at"
        const val LIKE_COUNT = "like_count"
        const val MOBILE_EXCERPT = "mobile_excerpt"
        const val MOBILE_IMAGES = "mobile_images"
        const val PAGE = "page"
        const val POSTERS = "posters"
        const val POSTS_COUNT = "posts_count"
        const val POST_IDS = "post_ids"
        const val POST_STREAM = "post_stream"
        const val RAW = "raw"
        const val SLUG = "slug"
        const val TITLE = "title"
        const val VIEWS = "views"

        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks up the
         * Parcelable creator.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
