/*
 * Shows one suggestion row explaining why there are no results. A fixed cursor with one row makes
 * the SearchView list exactly one item. Its text comes from the unavailable reason held in the
 * given state, and a server-unavailable state uses the message carried by that state.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cursoradapter.widget.CursorAdapter

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R

/**
 * The single row's id is 0, and the cursor's only purpose is to give the adapter a count of one.
 */
internal class UnavailableSearchSuggestionAdapter(context: Context, private val searchResultsUnavailable: SearchState.SearchResultsUnavailable) :
        CursorAdapter(context,
                MatrixCursor(arrayOf("_id"), 1).apply { newRow().add(0) },
                false)
{
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup)
            = CareDroidTheme.from(context).inflate(R.layout.module_search_results_unavailable, parent, false)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // The when is used as an expression over the reason enum, so any new reason needs a branch
        // here before this compiles.
        val message = when (searchResultsUnavailable.reason) {
            // The value 3 is supplied as the format argument of the string resource.
            SearchState.UnavailableState.QUERY_TOO_SHORT -> context.getString(R.string.module_search_unavailable_query_too_short, 3)
            SearchState.UnavailableState.NO_RESULTS -> context.getString(R.string.module_search_unavailable_no_results)
            SearchState.UnavailableState.NO_NETWORK -> context.getString(R.string.module_search_unavailable_no_network)
            SearchState.UnavailableState.SERVER_NOT_AVAILABLE -> searchResultsUnavailable.message
        }
        view.findViewById<TextView>(R.id.module_search_results_unavailable_text).text = message
    }
}
