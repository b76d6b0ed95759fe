/*
 * Events the search screen emits: a new query, a request to open a chosen result through a module
 * callback, or closing search.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import com.evvinex.caredroid.careapp.model.SearchResult
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class SearchEvent : ViewEvent {
    class SearchRequested(var query: String) : SearchEvent()
    class SearchResultAsked(
        val moduleCallback: ModuleCallback,
        val searchResult: SearchResult) : SearchEvent()
    object SearchClosed : SearchEvent()
}
