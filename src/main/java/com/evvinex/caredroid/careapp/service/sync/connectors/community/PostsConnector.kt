/*
 * Syncs the posts of one forum topic with the server and stores the results locally, posting bus
 * events at each stage. The companion object does the network work. Sync parameters carry a
 * JSON-encoded PostsQuery under argument key 58. get fetches the topic, and handleResponse stores
 * the topic, its post order and its posts, and deletes local posts the server no longer lists. The
 * connector instance turns lifecycle callbacks into PostsSyncEvents. Parameters must be built with
 * postsSyncParamArgument so that postsQuery finds the query under the same key.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import android.content.Context
import com.evvinex.caredroid.ktx.deserialize
import com.evvinex.caredroid.ktx.toJson
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.PostsSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import com.evvinex.caredroid.careapp.service.api.community.model.CreatePostBody
import retrofit2.Response

class PostsConnector : BaseCommunityConnector<Post, Person>(Post::class.java, PostsConnector) {

    companion object : BaseCommunityModuleApi<Post, Person, Topic>() {

        /**
         * Reads back the JSON written by postsSyncParamArgument; the !! throws if the argument
         * decodes to null.
         */
        fun postsQuery(parameters: SyncParameters): PostsQuery {
            return deserialize(parameters.getArguments(58), PostsQuery::class.java)!!
        }

        /**
         * With the default empty postIds, get fetches the whole topic rather than chosen posts.
         */
        fun postsSyncParamArgument(topicId: Long, postIds: List<Long> = emptyList()): SyncParameters.Argument {
            return SyncParameters.Argument(58, PostsQuery(topicId, postIds).toJson())
        }

        override fun get(parameters: SyncParameters): Response<Topic> {
            val query = postsQuery(parameters)
            val postIds = query.postIds
            val topicId = query.topicId

            // For example, PostsQuery(12, []) calls posts(12), while PostsQuery(12, [3, 4]) calls
            // postsByIds(12, [3, 4]).
            return if (postIds.isEmpty())
                PostsApi.instance.posts(topicId).execute()
            else
                PostsApi.instance.postsByIds(topicId, postIds).execute()
        }

        override fun post(parent: Person, entity: Post): Response<*> {
            val source = parent as Person
            val post = entity as Post
            // The topic id and raw text must be set or the !! throws; replyToPostNumber is passed
            // as it is and may be null.
            val body = CreatePostBody(post.topicId!!, post.raw!!, post.replyToPostNumber)
            return PostsApi.instance.createPost(body).execute()
        }

        override fun handleResponse(response: Response<Topic>, parameters: SyncParameters) {
            val content = Content.get()
            val topicId = postsQuery(parameters).topicId
            val topicDao = Content.get().getBaseDao<Topic, BaseDao<Topic>>(Topic::class.java)
            val topic = response.body() as Topic?

            // Store posts order
            topic?.postStream?.stream?.let { stream ->

                // Merge topics so that mobileExcerpt is kept from the stored topic
                with(topic) {
                    // The stored topic is saved with page reset to 0.
                    page = 0
                }
                ContentProcessor.handle(topicDao, topic, object : ContentProcessor.MergeCallback<Topic> {
                    override fun columnsForMerge(): Array<String> {
                        return arrayOf("mobile_excerpt")
                    }

                    override fun merge(previous: Topic, model: Topic) {
                        val previousTyped = previous as Topic
                        val modelTyped = model as Topic
                        modelTyped.mobileExcerpt = previousTyped.mobileExcerpt
                    }

                })

                // Reads the saved row back and replaces its postIds with the server's stream,
                // keeping the server's order.
                val topicFromDb = topicDao.queryForEq("id", "$topicId").first()
                topicFromDb?.let {
                    it.postIds.clear()
                    it.postIds.addAll(stream)
                    topicDao.update(it)
                    topicDao.notifyContentChanges()
                }

                // Remove posts that have been deleted
                val staleRefs = ContentProcessor.getStaleRefs(content, clazz, "topic_id", topicId)
                stream.forEach { staleRefs.remove(it.toString()) }
                ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
            }

            // Each post in the response body is stored on its own, even when the topic had no
            // stream.
            topic?.posts()?.forEach {
                ContentProcessor.handle(dao, it)
            }
        }
    }

    override fun onStart(source: Person) {
        super.onStart(source)
        EventProvider.BUS.post(PostsSyncEvent.StartPostsSyncEvent)
    }

    override fun onFinish(source: Person) {
        super.onFinish(source)
        // Observers of the post table are notified once, after the whole sync has finished.
        dao.notifyContentChanges()
        EventProvider.BUS.post(PostsSyncEvent.SuccessPostsSyncEvent)
    }

    override fun onFailed(source: Person, exception: Exception) {
        super.onFailed(source, exception)
        EventProvider.BUS.post(PostsSyncEvent.FailurePostsSyncEvent)
    }

    override fun broadcastPostSuccess(context: Context, payload: Content, base: Post) {
        val post = base as Post
        super.broadcastPostSuccess(context, payload, post)
        // The locally created post is deleted from the dao once the upload is done. The same
        // deletion happens on failure, below.
        dao.delete(post)
        EventProvider.BUS.post(PostsSyncEvent.CreatePostSuccessSyncEvent)
    }

    override fun broadcastPostException(context: Context, payload: Content, exception: Exception, base: Post) {
        val post = base as Post
        super.broadcastPostException(context, payload, exception, post)
        dao.delete(post)
        // The failure event carries the exception so listeners can report it.
        EventProvider.BUS.post(PostsSyncEvent.CreatePostFailedSyncEvent(exception))
    }

    /**
     * Serialized to JSON to travel inside SyncParameters.
     */
    data class PostsQuery(val topicId: Long, val postIds: List<Long>)
}
