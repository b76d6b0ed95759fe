/*
 * Syncs community topics for a person. The companion fetches one page of topics, either for a
 * category or for a latest-topics feed. It then drops the stale cached topics and their posts for
 * that page range, stores the new topics and updates the feed id cache. getEntity either runs the
 * single query held in argument 57 or requests page 0 of every stored category. Lifecycle hooks
 * post start, success and failure events on the bus, and a posted topic is deleted locally whether
 * the upload succeeds or fails.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import android.content.Context

import com.evvinex.caredroid.ktx.deserialize
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.toJson

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.TopicsApi
import com.evvinex.caredroid.careapp.service.api.community.model.CreateTopicBody
import com.evvinex.caredroid.careapp.service.api.community.model.TopicsResponse
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCacheController
import com.j256.ormlite.dao.BaseDaoImpl

import retrofit2.Response

class TopicsConnector : BaseCommunityConnector<Topic, Person>(Topic::class.java, Companion) {

    /**
     * Query stored as JSON in sync argument 57; categoryId -1 or -2 selects a latest feed, any
     * other value a category.
     */
    data class TopicsQuery(@JvmField val categoryId: Long, @JvmField val page: Int)

    companion object : BaseCommunityModuleApi<Topic, Person, TopicsResponse>() {

        override fun get(parameters: SyncParameters): Response<TopicsResponse> {
            val topicsQuery = parameters.topicsQuery()
            // -1: latest topics; -2: latest topics, sent with the ids of the non-favorite categories
            val call = when (topicsQuery.categoryId) {
                -1L -> TopicsApi.instance.latestTopics(topicsQuery.page, emptyList())
                -2L -> TopicsApi.instance.latestTopics(topicsQuery.page,
                        Content.get().getBaseDao(Category::class.java).queryForAll().filter { !it.isFavorite }.map { it.numericId })
                else -> TopicsApi.instance.topics(topicsQuery.categoryId, topicsQuery.page)
            }
            return call.execute()
        }

        override fun handleResponse(response: Response<TopicsResponse>, parameters: SyncParameters) {
            val content = Content.get()
            val topicsQuery = parameters.topicsQuery()
            // Finds stored topics of this category whose page lies between the requested page and
            // Int.MAX_VALUE. For example, loading page 2 treats pages 2 and later as stale before
            // refilling.
            val staleRefsWithinRange = ContentProcessor.getStaleRefsWithinRange(content, clazz,
                    "category_id", topicsQuery.categoryId, "page", topicsQuery.page,
                    "page", Int.MAX_VALUE)

            val postDao: BaseDaoImpl<Post, Long> = Content.get().getBaseDao(Post::class.java)
            // The keys are used as topic ids; their posts are deleted before the topics
            // themselves, so no post is left referring to a removed topic.
            staleRefsWithinRange.keys.forEach {
                val deleteBuilder = postDao.deleteBuilder()
                deleteBuilder.where().eq("topic_id", it)
                deleteBuilder.delete()
            }

            ContentProcessor.deleteStaleRefs(content, clazz, staleRefsWithinRange)

            val topicsResponse = response.body()
            if (topicsResponse != null) {
                val topics = topicsResponse.topicList!!.topics!!
                topics.forEach {
                    // Feed topics are always saved as page 0, whatever page was requested. For
                    // example, page 3 of feed -2 is stored with page 0, while a category query
                    // keeps page 3.
                    if (topicsQuery.categoryId < 0) {
                        it.page = 0
                    } else {
                        it.page = topicsQuery.page
                    }
                    // Links each poster to its user from the response's user list; first() throws
                    // NoSuchElementException if no user matches the poster's userId.
                    it.posters.forEach { poster ->
                        poster.user = topicsResponse.users!!.first { user ->
                            user.numericId == poster.userId
                        }
                    }
                    ContentProcessor.handle(dao, it)
                }

                if (topicsQuery.categoryId == -1L || topicsQuery.categoryId == -2L) {
                    // A page-0 feed load restarts paging, so that feed's cached ids and the
                    // next-page cache are cleared before the new ids are added.
                    if (topicsQuery.page == 0) {
                        CommunityCacheController.clearTopicIds(topicsQuery.categoryId)
                        CommunityCacheController.clearNextPageCache()
                    }
                    // Stores this page's topic ids in response order, flagged with whether the
                    // server reports more topics.
                    CommunityCacheController.addTopicIds(topicsQuery.categoryId, topicsQuery.page, topics.map { it.numericId },
                            topicsResponse.topicList!!.moreTopicsUrl.isPresent())
                }
            }
        }

        /**
         * Only category id, title and raw text are sent; raw must be non-null or this throws.
         */
        override fun post(parent: Person, entity: Topic): Response<*> =
                TopicsApi.instance.createTopic(CreateTopicBody((entity as Topic).categoryId, entity.title,
                        entity.raw!!)).execute()

        // 57 is the argument key holding the serialized TopicsQuery
        fun topicsSyncParamArgument(categoryId: Long, page: Int) = SyncParameters.Argument(
                57, TopicsQuery(categoryId, page).toJson())

        /**
         * Reads argument 57 back into a TopicsQuery and throws if deserialization yields null.
         */
        fun SyncParameters.topicsQuery(): TopicsQuery =
                deserialize(getArguments(57), TopicsQuery::class.java)!!
    }

    override fun getEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: Person) {
        // With a query argument, one request runs and returns early on a non-null result. A
        // missing argument or a null result falls through to loading page 0 for every stored
        // category.
        if (parameters.getArguments(57) != null) {
            if (api?.get(context, session, parameters, parent as Person) != null) return
        }

        content.getBaseDao(Category::class.java).queryForAll().forEach {
            val syncParameters = SyncParameters.create()
            syncParameters.setArguments(topicsSyncParamArgument(it.numericId, 0))
            api?.get(context, session, syncParameters, parent as Person)
        }
    }

    override fun onFailed(info: Person, e: Exception) {
        super.onFailed(info, e)
        EventProvider.BUS.post(TopicsSyncEvent.FailureTopicSyncEvent)
    }

    override fun onFinish(info: Person) {
        super.onFinish(info)
        // Observers are notified once, after all topics of the sync have been handled.
        dao.notifyContentChanges()
        EventProvider.BUS.post(TopicsSyncEvent.SuccessTopicSyncEvent)
    }

    override fun onStart(info: Person) {
        super.onStart(info)
        EventProvider.BUS.post(TopicsSyncEvent.StartTopicSyncEvent)
    }

    override fun broadcastPostSuccess(context: Context, content: Content, entity: Topic) {
        super.broadcastPostSuccess(context, content, entity)
        // The locally created topic is removed once the upload succeeds; the exception path below
        // removes it too.
        dao.delete(entity)
        EventProvider.BUS.post(TopicsSyncEvent.CreateTopicSuccessSyncEvent)
    }

    override fun broadcastPostException(context: Context, content: Content, e: Exception, entity: Topic) {
        super.broadcastPostException(context, content, e, entity)
        dao.delete(entity)
        EventProvider.BUS.post(TopicsSyncEvent.CreateTopicFailedSyncEvent(e))
    }
}
