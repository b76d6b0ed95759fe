/*
 * Fills each search suggestion row from the SearchResult at the cursor's current row. It looks up
 * a module resolver for the result's URI to choose the row's icon, then sets the HTML excerpt and,
 * when present, a formatted date. bindView casts the cursor it receives, so this adapter must only
 * be fed a SearchSuggestionsCursor.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup

import androidx.cursoradapter.widget.CursorAdapter

import com.evvinex.caredroid.careapp.ui.components.ComponentTableRowResult
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.utils.Formatter

internal class SearchSuggestionAdapter(context: Context, cursor: Cursor) :
        CursorAdapter(context, cursor, false) {

    private val modulesProvider = ModulesProvider.getInstance()
    private val dateTimeFormatter = Formatter.CZFormatter.getInstance()

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup) = ComponentTableRowResult(context)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // Moving to the cursor's own position returns false when that position is outside the rows
        // (for example -1 or the row count), and the view is then left as it was.
        if (cursor.moveToPosition(cursor.position)) {

            // Throws ClassCastException if any other cursor type has been swapped in through
            // changeCursor.
            val searchResult = (cursor as SearchSuggestionsCursor).currentSearchResult
            val searchSuggestionRowView = view as ComponentTableRowResult

            val ciResolver = modulesProvider.getResolver(Uri.parse(searchResult.ciUri))
            val config = ciResolver?.config

            // Every branch sets the icon, clearing it when there is no resolver, no config or no
            // icon, so a recycled row never keeps the icon of the previous result.
            when {
                ciResolver != null && config != null ->
                    when {
                        config.icon != null -> searchSuggestionRowView.setIcon(config.icon)
                        else -> searchSuggestionRowView.setIcon(null)
                    }
                else -> searchSuggestionRowView.setIcon(null)
            }
            searchSuggestionRowView.setSpannedBody(searchResult.excerptHtml)
            // A non-null dateTime is formatted and the date is shown; a null dateTime hides the
            // date.
            searchResult.dateTime?.let {
                searchSuggestionRowView.setDate(dateTimeFormatter.formatDateTime(it))
                searchSuggestionRowView.setDateTimeVisibility(true)
            } ?: searchSuggestionRowView.setDateTimeVisibility(false)

        }
    }

}
