/*
 * A view model for writing a community post. It exposes three live query results: the topic with
 * the given id, the unsent draft post for that topic and optional reply number, and the community
 * users. When content of one of those model classes changes, it re-runs the matching query.
 * Submitting saves the draft locally, marked new, then starts a posts sync. It registers on the
 * event bus at construction and unregisters in onCleared, and the sync's result events move
 * viewStatusLiveData from Submitting to SubmitSuccess or SubmitFailure.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.posts

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.PostsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.SharedHelpers

class CommunityPostEditViewModel(topicId: Long, replyToPostNumber: Int?) : BaseAndroidViewModel() {

    /**
     * Lazy, so the query is built and first run on first access, and query() runs it at once so
     * observers get an initial value.
     */
    val topicLiveData by lazy {
        SharedHelpers.queryBuilderChecked(Topic::class.java, "qb").apply {
            where().eq("id", topicId)
        }.let {
            QueryMutatableLiveData<Topic>(it).apply { query() }
        }
    }

    val draftPostLiveData by lazy {
        SharedHelpers.queryBuilderChecked<Post, Long>(Post::class.java, "qb").apply {
            where().eq("topic_id", topicId).and().eq("is_new", true).apply {
                // With a null replyToPostNumber the reply filter is left out, so new posts for any
                // reply number in the topic match.
                if (replyToPostNumber != null) {
                    and().eq("reply_to_post_number", replyToPostNumber)
                }
            }
        }.let {
            QueryMutatableLiveData<Post>(it).apply { query() }
        }
    }

    val userLiveData by lazy {
        // There is no where clause, so every stored CommunityUser row is queried.
        SharedHelpers.queryBuilderChecked<CommunityUser, String>(CommunityUser::class.java, "qb").let {
            QueryMutatableLiveData<CommunityUser>(it).apply { query() }
        }
    }

    fun createPost(draftPost: Post) {
        // Without connectivity nothing is saved and the view state is left unchanged.
        if (ensureNetworkConnectivity()) {

            viewStatusLiveData.value = ViewStateChange.Submitting

            CoroutineScope(IO_POOL_DISPATCHER).launch {
                draftPost.setIsNew(true)
                Content.get().getBaseDao(Post::class.java)
                        .createOrUpdate(draftPost)

                withContext(UI_DISPATCHER) {
                    // This runs after the local write completes, so the sync sees the saved draft.
                    // A null topicId makes the !! throw.
                    UiUtils.sync(application, PostsConnector.postsSyncParamArgument(draftPost.topicId!!), 58)
                }
            }
        }
    }

    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> {

        return listOf(
                Topic::class.java,
                Post::class.java,
                CommunityUser::class.java)
    }

    override fun onCleared() {
        super.onCleared()
        // This balances the registration in init, so the bus stops delivering sync events to a
        // cleared view model.
        EventProvider.BUS.unregister(this)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Only the query for the changed class is re-run, and any other class is ignored.
        if (dataClass == Topic::class.java) {
            topicLiveData.query()

        } else if (dataClass == Post::class.java) {
           draftPostLiveData.query()

        } else if (dataClass == CommunityUser::class.java) {
           userLiveData.query()
        }
    }

    @Subscribe
    fun onPostCreationFailed(event: PostsSyncEvent.CreatePostFailedSyncEvent) {
        val error = event.e
        // This exception carries the server's error messages, which are shown as-is. Any other
        // failure gets a generic string.
        if (error is UnprocessableEntityException) {
            viewStatusLiveData.value = ViewStateChange.SubmitFailure(error.mRestStatus.errorsAsString)

        } else {
            viewStatusLiveData.value = ViewStateChange.SubmitFailure(getString(R.string.error_something_went_wrong))
        }
    }

    @Subscribe
    fun onPostCreationSuccess(event: PostsSyncEvent.CreatePostSuccessSyncEvent) {
        viewStatusLiveData.value = ViewStateChange.SubmitSuccess
    }


    init {
        EventProvider.BUS.register(this)
    }

}
