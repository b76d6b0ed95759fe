/*
 * Loads the community user record for observers and sends a community sign-up request, reporting
 * its progress through viewStatusLiveData. joinCommunity checks connectivity, sets Submitting,
 * then builds and executes a POST to community/users/sign_up on the IO dispatcher. It switches
 * back to the UI dispatcher to post success or failure. When CommunityUser data changes,
 * onContentChanged re-runs the user query so userLiveData stays current.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import com.evvinex.caredroid.ktx.toJson
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.service.api.community.CommunityUserApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.evvinex.caredroid.ktx.runSafely
import app.util.SharedHelpers

/**
 * ViewModel used by Community Join modules view
 */
class CommunityJoinViewModel : BaseAndroidViewModel() {
    /**
     * Built on first access and queried right away, so the first observer gets data without a
     * separate load call.
     */
    val userLiveData: QueryMutatableLiveData<CommunityUser> by lazy {
        QueryMutatableLiveData(
                SharedHelpers.queryBuilderFor(CommunityUser::class.java)
        ).also {
            it.query()
        }
    }

    /**
     * Only CommunityUser changes trigger a re-query; any other class falls through the when and is
     * ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            CommunityUser::class.java -> userLiveData.query()
        }
    }

    /**
     * The request is only sent when ensureNetworkConnectivity returns true; otherwise this method
     * posts nothing itself.
     */
    fun joinCommunity(username: String) {
        if (ensureNetworkConnectivity()) {
            // Set before the coroutine launches, so observers see Submitting ahead of any result.
            viewStatusLiveData.value = ViewStateChange.Submitting

            CoroutineScope(IO_POOL_DISPATCHER).launch {
                // exceptionOrNull turns the outcome into null on success, so any exception from
                // the session check, request building or executor lands in the failure branch
                // below.
                val throwable = runSafely {
                    runWithSafeSessionCheck("JoinCommunity") {
                        val session: Session = SessionController.getInstance().get()
                        val builder = HttpRequest.Builder.newUri()
                        builder.mSession = session
                        builder.mMethod = HttpRequest.Method.POST
                        builder.append("community")
                        builder.append("users")
                        builder.append("sign_up")
                        val request: HttpRequest = builder.build()
                        // For username "amy" the body is {"community_user":{"username":"amy"}}.
                        request.mContent = (JsonObject().apply {
                                    add("community_user", JsonObject().apply { addProperty("username", username) })
                                }).toJson()
                        request.setHandler(CommunityUserApi.JoinHandler())
                        HttpExecutor.getInstance().execute(request)
                        // Gives the block an explicit Unit result.
                        Unit
                    }
                }.exceptionOrNull()

                // LiveData.value must be set on the main thread, hence the switch back from the IO
                // pool.
                withContext(UI_DISPATCHER) {
                    if (throwable == null) {
                        viewStatusLiveData.value = ViewStateChange.SubmitSuccess
                    } else {
                        viewStatusLiveData.value =
                                if (throwable is UnprocessableEntityException) {
                                    val errors = throwable.mRestStatus.errors
                                    // The first server error becomes the headline message, and the
                                    // full list is passed along for display.
                                    ViewStateChange.SubmitFailure(errors.first(), errors)
                                } else {
                                    // Any exception other than an unprocessable-entity error shows
                                    // only the generic message.
                                    ViewStateChange.SubmitFailure(getString(R.string.error_something_went_wrong))
                                }
                    }
                }
            }
        }
    }

    /**
     * CommunityUser is the only listed class, matching the single branch in onContentChanged.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(
            CommunityUser::class.java
    )
}
