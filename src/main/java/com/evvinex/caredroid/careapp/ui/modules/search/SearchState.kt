/*
 * Lists the states the search view can be given: the start state, a list of results, or
 * unavailable with a reason.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import com.evvinex.caredroid.careapp.model.SearchResults
import com.talmetec.amalia.core.ViewState

sealed class SearchState : ViewState {

    object SearchStart : SearchState()

    class SearchResultsAvailable(val searchResults: SearchResults) : SearchState()

    /**
     * The presenter sets message only for server failures and leaves it null for the other
     * reasons.
     */
    class SearchResultsUnavailable(val reason: UnavailableState, val message: String? = null) : SearchState()

    enum class UnavailableState {

        QUERY_TOO_SHORT,
        NO_RESULTS,
        NO_NETWORK,
        SERVER_NOT_AVAILABLE

    }
}
