/*
 * Loads one category and its topics from local query-backed live data and exposes them to the
 * screen, both separately and as one combined pair. Each query runs when its property is first
 * read, and runs again whenever onContentChanged reports that Topic or Category content has
 * changed. The view model registers on the event bus from init until onCleared, and turns topic
 * sync events into view status changes. Those status changes happen only when
 * ensureNetworkConnectivity returns true.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import app.util.SharedHelpers

class CommunityTopicsViewModel(
    val categoryId: Long
) : BaseViewModel() {

    /**
     * Because the property is lazy, the topic query first runs on first access, not when the view
     * model is built.
     */
    val topicsLiveData: QueryListMutatableLiveData<Topic> by lazy {
        val builder = SharedHelpers.queryBuilderChecked(Topic::class.java, "qb")
        // Matches topics of this category whose is_new column is false, so topics flagged new are
        // left out.
        builder.where().eq("category_id", categoryId).and().eq("is_new", false)

        QueryListMutatableLiveData(builder).apply { query() }
    }

    val categoryLiveData: QueryMutatableLiveData<Category> by lazy {
        val builder = SharedHelpers.queryBuilderChecked(Category::class.java, "qb")
        builder.where().eq("id", categoryId)

        QueryMutatableLiveData(builder).apply { query() }
    }

    /**
     * Reading this property also creates the two query properties above, which starts both of
     * their queries.
     */
    val categoryAndTopics by lazy {
        MediatorLiveData<CategoryAndTopics>().also { data ->

            // Publishes only once both the category and its topics are loaded
            fun combine() {
                val category = categoryLiveData.value
                val topics = topicsLiveData.value

                if (category != null && topics != null) {
                    data.value = CategoryAndTopics(category, topics)
                }
            }

            // An update from either source reruns combine, which reads the latest value of both,
            // so every later change republishes a fresh pair.
            data.addSource(categoryLiveData, Observer { if (it != null) combine() })
            data.addSource(topicsLiveData, Observer { if (it != null) combine() })
        }
    }

    data class CategoryAndTopics(val category: Category, val topics: List<Topic>)

    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> {
        return mutableListOf(Category::class.java, Topic::class.java)
    }

    init {
        // Pairs with the unregister call in onCleared, so the subscriber methods below receive
        // events only while the view model is alive.
        EventProvider.BUS.register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventProvider.BUS.unregister(this)
    }

    /**
     * A change to any class other than Topic or Category triggers no query.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == Topic::class.java) {
            topicsLiveData.query()
        } else if(dataClass == Category::class.java){
            categoryLiveData.query()
        }
    }

    @com.squareup.otto.Subscribe
    fun onTopicSyncFailed(event: TopicsSyncEvent.FailureTopicSyncEvent) {
        // While ensureNetworkConnectivity returns false, a failed sync leaves the status as it
        // was.
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.FetchFailure
        }
    }

    @com.squareup.otto.Subscribe
    fun onTopicSyncStarted(event: TopicsSyncEvent.StartTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.Fetching
        }
    }

    @com.squareup.otto.Subscribe
    fun onTopicSyncSuccess(event: TopicsSyncEvent.SuccessTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.FetchSuccess
        }
    }

}
