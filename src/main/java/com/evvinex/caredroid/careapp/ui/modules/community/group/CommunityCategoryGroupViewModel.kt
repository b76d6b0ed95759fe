/*
 * Supplies one community category screen with its topics, all categories, and a combined view of
 * both. loadTopics reads the non-new topics whose ids CommunityCacheController lists for
 * categoryId, on the IO dispatcher, and publishes them in that id order on the UI dispatcher.
 * categoriesAndTopics re-emits whenever either source changes, once both hold values. Content
 * changes reload the matching source, and topic sync events on the bus set viewStatusLiveData; bus
 * registration starts at construction and ends in onCleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCacheController
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.SelectArg
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommunityCategoryGroupViewModel(val categoryId: Long) : BaseViewModel() {

    /**
     * Declared above the init block so it already exists when loadTopics, started from init, later
     * assigns it.
     */
    val topicsLiveData: MutableLiveData<MutableList<Topic>> = MutableLiveData()

    init {
        // Without this registration the @Subscribe handlers below receive no sync events; it is
        // undone in onCleared.
        EventProvider.BUS.register(this)

        loadTopics()
    }

    val categoriesLiveData: QueryListMutatableLiveData<Category> by lazy {
        QueryListMutatableLiveData<Category>(
            Content.get().getBaseDao(Category::class.java).queryBuilder()
        ).apply {
            // Runs the unfiltered Category query on first access so the value fills from the
            // start; onContentChanged calls query() again to refresh it.
            query()
        }
    }

    val categoriesAndTopics: MediatorLiveData<CategoriesAndTopics> by lazy {
        MediatorLiveData<CategoriesAndTopics>().apply {

            // Emits only once both sources hold a value, so the first combined value waits for the
            // slower of the two loads.
            val onChange = {
                val categories = categoriesLiveData.value
                val topics = topicsLiveData.value

                if (categories != null && topics != null) {
                    // LinkedHashMap keeps the category query order; categories (1, A) and (2, B)
                    // give {1=A, 2=B}, and a repeated numericId keeps the later name.
                    value = CategoriesAndTopics(
                        categories.associateTo(LinkedHashMap()) { it.numericId to it.name },
                        topics
                    )
                }
            }

            addSource(categoriesLiveData) { if (it != null) onChange() }
            addSource(topicsLiveData) { if (it != null) onChange() }
        }
    }

    fun getTopicIds(): List<Long> = CommunityCacheController.getTopicIds(categoryId)

    private fun loadTopics() {
        val baseDao = Content.get().getBaseDao(Topic::class.java)

        // Topic ids are queried in chunks to bound the number of arguments per statement
        val qbs: MutableList<QueryBuilder<Topic, Long>> = mutableListOf()
        // With 2500 ids this builds three builders of 999, 999 and 502 ids; an empty id list
        // builds none and publishes an empty list.
        getTopicIds().chunked(999).forEach { chunk ->
            baseDao.queryBuilder().also {
                it.where()
                    .`in`("id", chunk.map { SelectArg(it) })
                    .and().eq("is_new", false)
                qbs.add(it)
            }
        }

        CoroutineScope(IO_POOL_DISPATCHER).launch {
            var list = mutableListOf<Topic>()

            for (qb in qbs) {
                list.addAll(qb.query())
            }

            // The database returns rows in its own order, so topics are sorted by their position
            // in getTopicIds(); ids [7, 3, 5] turn results [3, 5, 7] into [7, 3, 5].
            if (list.size > 1) {
                list = list.sortedWith(compareBy { getTopicIds().indexOf(it.numericId) }).toMutableList()
            }

            // LiveData.value may only be set on the main thread, hence the switch back before
            // publishing.
            withContext(UI_DISPATCHER) {
                topicsLiveData.value = list
            }

        }
    }


    data class CategoriesAndTopics(val categoryNameMap : Map<Long, String>, val topics :MutableList<Topic>)

    override fun observableModels(): MutableList<Class<out BaseCommunityCachedModel>> = mutableListOf(Category::class.java, Topic::class.java)

    override fun onCleared() {
        super.onCleared()
        EventProvider.BUS.unregister(this)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Only Topic and Category changes trigger a reload; other model classes are ignored.
        if (dataClass == Topic::class.java) {
            loadTopics()
        } else if (dataClass == Category::class.java) {
            categoriesLiveData.query()
        }
    }

    @Subscribe
    fun onTopicSyncStarted(event: TopicsSyncEvent.StartTopicSyncEvent) {
        // Each sync handler updates viewStatusLiveData only when ensureNetworkConnectivity()
        // returns true.
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.Fetching
        }
    }

    @Subscribe
    fun onTopicSyncSuccess(event: TopicsSyncEvent.SuccessTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.FetchSuccess
        }
    }

    @Subscribe
    fun onTopicSyncFailed(event: TopicsSyncEvent.FailureTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.FetchFailure
        }
    }
}
