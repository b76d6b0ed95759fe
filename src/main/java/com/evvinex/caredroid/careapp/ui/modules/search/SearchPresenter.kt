/*
 * Runs searches typed into the view and pushes a SearchState with either the results or the reason
 * none are shown. View events go to three handlers. Each new query cancels the previous searchJob,
 * and a new job waits out a debounce delay, checks query length and connectivity, then loads
 * results. loadSearchResults makes the API call off the main thread and turns failures into a
 * SearchException carrying the state to push, which the launching coroutine catches. A tapped
 * result is sent to the module callback as an action URI for the current person.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.net.Uri
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.SearchResult
import com.evvinex.caredroid.careapp.model.SearchResults
import com.evvinex.caredroid.careapp.service.api.SearchApi
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState.SearchResultsUnavailable
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState.UnavailableState
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.runWithSafeSessionCheck
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchPresenter() : BasePersonCareDroidPresenter() {

    /**
     * Holds the coroutine for the latest query. It is replaced on each request and cancelled on
     * close or destroy.
     */
    var searchJob: Job? = null

    override fun onPersonInitialized(person: Person) {

    }

    /**
     * Cancels any pending search so it stops after the presenter is destroyed.
     */
    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        searchClosed()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is SearchEvent.SearchRequested -> searchRequested(event.query)
            is SearchEvent.SearchClosed -> searchClosed()
            is SearchEvent.SearchResultAsked -> searchResultAsked(event.moduleCallback, event.searchResult)
        }

    }

    private fun searchClosed() {
        searchJob?.cancel()
    }

    /**
     * Cancelling the previous job before the delay debounces input. Typing "a", "ab" and "abc"
     * less than 350 ms apart runs the checks and the load only for "abc".
     */
    private fun searchRequested(query: String) {
        searchJob?.cancel()
        searchJob = mainScope.launch {
            delay(SEARCH_DEBOUNCE_TIME)
            // The length check comes after the delay, so a short query still waits 350 ms. "ab" (2
            // chars) gives QUERY_TOO_SHORT, while "abc" goes on.
            if (query.length < SEARCH_MIN_QUERY_LENGTH) {
                pushState(SearchState.SearchResultsUnavailable(UnavailableState.QUERY_TOO_SHORT))
                return@launch
            }

            if (NetworkController.getInstance().isOffline) {
                pushState(SearchState.SearchResultsUnavailable(UnavailableState.NO_NETWORK))
                return@launch
            }

            Analytics.builder()
                    .event("Search initiated")
                    .build()
                    .track()

            try {
                val searchResults = loadSearchResults(query)
                // A null result and an empty result both give NO_RESULTS with a count of 0.
                if (searchResults == null || searchResults.isEmpty()) {
                    Analytics.builder()
                            .event("Search results viewed")
                            .customProperty("Count", 0)
                            .build()
                            .track()
                    pushState(SearchState.SearchResultsUnavailable(UnavailableState.NO_RESULTS))
                } else {
                    Analytics.builder()
                            .event("Search results viewed")
                            .customProperty("Count", searchResults.size.toString())
                            .build()
                            .track()
                    pushState(SearchState.SearchResultsAvailable(searchResults))
                }
            } catch (searchException: SearchException) {
                pushState(searchException.searchResultsUnavailable)
            }
        }
    }

    /**
     * Carries the state to push, so loadSearchResults can report a failure by throwing rather than
     * by returning a value.
     */
    class SearchException(val searchResultsUnavailable: SearchResultsUnavailable) : Exception()

    /**
     * Starts from an empty SearchResults, which is returned unchanged if the API block never
     * assigns it. Any exception reported by runWithSafeSessionCheck becomes a thrown
     * SearchException.
     */
    suspend fun loadSearchResults(query: String): SearchResults? {
        var searchResults : SearchResults = SearchResults()
        withContext(Dispatchers.Default) {
            val searchException = runWithSafeSessionCheck {
                searchResults = SearchApi.search(SessionController.getInstance().get(), currentPerson, query)
            }.exception

            if (searchException != null) {
                when (searchException) {
                    is ServerException -> {
                        // Shows the server's own error text when it is present; otherwise it falls
                        // back to the generic temporarily-unavailable string.
                        val apiErrorMessage: String? = searchException.mRestStatus?.takeIf { it.errorsAsString.isPresent() }?.errorsAsString ?: getString(R.string.module_search_unavailable_temporary_unavailable)
                        val advisoryState = SearchResultsUnavailable(UnavailableState.SERVER_NOT_AVAILABLE, apiErrorMessage)
                        throw SearchException(advisoryState)
                    }
                    else -> {
                        // Any non-server failure is sent to the bug report and shown with the
                        // generic message.
                        CareDroidBugReport.report("Failed to request the search api", IllegalStateException(searchException))
                        val advisoryState = SearchResultsUnavailable(UnavailableState.SERVER_NOT_AVAILABLE, getString(R.string.module_search_unavailable_temporary_unavailable))
                        throw SearchException(advisoryState)
                    }
                }
            }
        }
        return searchResults
    }

    private fun searchResultAsked(callback: ModuleCallback, searchResult: SearchResult) {
        val moduleResolver = ModulesProvider.getInstance().getResolver(Uri.parse(searchResult.ciUri))
        // Analytics are sent only when a resolver with a config and an analyticsType exists. The
        // action at 134 is sent in every case.
        if (moduleResolver != null && moduleResolver.config!=null && moduleResolver.config.analyticsType.isPresent()) {
            Analytics.builder()
                    .event("Search result tapped")
                    .customProperty("Type", moduleResolver.config.analyticsType)
                    .build()
                    .track()
        }
        callback.onModuleActionAsked(ModuleUri.performActionCiUri(searchResult.ciUri).forPerson(currentPerson.localId).build())
    }

    companion object {
        val TAG = SearchPresenter::class.java.simpleName
        /**
         * Debounce delay in milliseconds, as passed to delay.
         */
        const val SEARCH_DEBOUNCE_TIME = 350L
        const val SEARCH_MIN_QUERY_LENGTH = 3
    }

}
