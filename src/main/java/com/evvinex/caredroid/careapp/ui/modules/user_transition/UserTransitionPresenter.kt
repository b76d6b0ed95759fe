/*
 * Loads the user transition status off the main thread and pushes it as a view state once a view
 * lifecycle owner is bound. Nothing is pushed while offline, when the API returns null, or when
 * both Careful flags are set. ServerException failures are dropped silently, and any other failure
 * is reported as a bug.
 */
package com.evvinex.caredroid.careapp.ui.modules.user_transition

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.service.api.UserTransitionStatusApi
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserTransitionPresenter : BaseCareDroidPresenter() {
    companion object {
        val TAG = "javaClass"
    }

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        // Every bind starts a fresh load, so rebinding the view re-requests the status.
        refreshState()
    }

    fun refreshState() {
        mainScope.launch {
            val isOffline = NetworkController.getInstance().isOffline
            if (isOffline) {
                // don't load status page when offline
                return@launch
            }

            // The API call runs on Dispatchers.Default so the network request does not block
            // mainScope's thread, and pushState is called from that context.
            withContext(Dispatchers.Default) {
                runCatching {
                    val userTransitionStatus = UserTransitionStatusApi.obtain() ?: return@runCatching
                    // Both flags must be true to skip the page. With isCarefulActive true and
                    // debugIsCarefulActive false, the status is still pushed.
                    if (userTransitionStatus.isCarefulActive && userTransitionStatus.debugIsCarefulActive) {
                        // Careful is active, skip this page
                        return@runCatching
                    }

                    pushState(UserTransitionViewState.RenderUserTransitionStatus(userTransitionStatus))
                }.exceptionOrNull().let {
                    // exceptionOrNull is null on success and on either early return, so neither
                    // branch runs in those cases.
                    when {
                        it is ServerException -> {
                            // server errors are not reported here
                        }
                        it != null -> {
                            // The original failure is kept as the cause of the
                            // IllegalStateException.
                            CareDroidBugReport.report("Failed to request the user transition api", IllegalStateException(it))
                        }
                    }
                }
            }
        }
    }
}
