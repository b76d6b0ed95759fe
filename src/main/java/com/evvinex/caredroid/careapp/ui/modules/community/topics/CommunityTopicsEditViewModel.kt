/*
 * Backs the screen for drafting a new community topic in one category: it exposes stored drafts
 * and users as queried live data and reports submission progress through viewStatusLiveData.
 * Submitting stores the draft on an IO coroutine, then starts a topics sync from the UI
 * dispatcher. The outcome of that sync comes back as Otto bus events, which the subscribed
 * handlers turn into view states. Content changes to topics or users re-run the matching query.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.app.Application
import app.util.SharedHelpers
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommunityTopicsEditViewModel(categoryId: Long) : BaseAndroidViewModel() {

    init {
        EventProvider.BUS.register(this)
    }

    /**
     * Built and queried on first access; it matches only drafts in the constructor's category
     * whose is_new flag is true, the flag createTopic sets before storing.
     */
    val draftTopicLiveData by lazy {
        val builder = SharedHelpers.queryBuilderChecked(Topic::class.java, "qb")

        builder.where().eq("category_id", categoryId).and().eq("is_new", true)

        QueryMutatableLiveData<Topic>(builder).apply { query() }
    }

    /**
     * No where clause, so every stored CommunityUser is queried.
     */
    val userLiveData by lazy {
        val builder = SharedHelpers.queryBuilderChecked(CommunityUser::class.java, "qb")
        QueryMutatableLiveData<CommunityUser>(builder).apply { query() }
    }

    fun createTopic(draftTopic: Topic) {
        // Without connectivity, this method stores nothing, starts no sync and leaves the view
        // status untouched.
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.Submitting
            CoroutineScope(IO_POOL_DISPATCHER).launch {
                // Setting is_new before createOrUpdate keeps the draft matched by
                // draftTopicLiveData's query.
                draftTopic.setIsNew(true)
                Content.get().getBaseDao(Topic::class.java).createOrUpdate(draftTopic)
                // The sync starts only after the database write has finished, and it runs on the
                // UI dispatcher.
                withContext(UI_DISPATCHER) {
                    UiUtils.sync(getApplication<Application>(),
                                 TopicsConnector.topicsSyncParamArgument(draftTopic.categoryId, 0),
                                 57)
                }
            }
        }
    }

    /**
     * These are the classes that onContentChanged handles.
     */
    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> {
        return listOf(Topic::class.java, CommunityUser::class.java)
    }

    override fun onCleared() {
        super.onCleared()
        EventProvider.BUS.unregister(this)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Classes not listed here are ignored.
        when (dataClass) {
            Topic::class.java -> draftTopicLiveData.query()
            CommunityUser::class.java -> userLiveData.query()
        }
    }

    @Subscribe
    fun onTopicCreationFailed(event: TopicsSyncEvent.CreateTopicFailedSyncEvent) {
        // A validation failure shows the first server error along with the whole error list; any
        // other exception becomes FatalError.
        event.e.run {
            when (this) {
                is UnprocessableEntityException ->
                    viewStatusLiveData.value = ViewStateChange.SubmitFailure(mRestStatus.errors[0], mRestStatus.errors)
                else -> viewStatusLiveData.value = ViewStateChange.FatalError
            }
        }
    }

    @Subscribe
    fun onTopicCreationSuccess(event: TopicsSyncEvent.CreateTopicSuccessSyncEvent) {
        viewStatusLiveData.value = ViewStateChange.SubmitSuccess
    }
}
