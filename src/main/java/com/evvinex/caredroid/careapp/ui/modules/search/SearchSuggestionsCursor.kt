/*
 * Turns SearchResults into an in-memory cursor with one row per result, using the list index as
 * _id. It also rebuilds a SearchResult from whichever row the cursor is on. With no results it is
 * an empty cursor, which serves as the adapter's starting cursor.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.database.MatrixCursor

import com.evvinex.caredroid.careapp.model.SearchResult
import com.evvinex.caredroid.careapp.model.SearchResults

/**
 * The capacity of 10 only pre-sizes storage, and the cursor grows when there are more results.
 */
internal class SearchSuggestionsCursor(
        searchResults: SearchResults? = null
) : MatrixCursor(CURSOR_COLUMNS, 10) {

    /**
     * Indexes are resolved once from CURSOR_COLUMNS, and rows are filled by column name, so the
     * array order does not have to match the add calls.
     */
    private val columnIndexExcerptHtml = getColumnIndex("excerpt_html")
    private val columnIndexCiUri = getColumnIndex("ciurl")
    private val columnIndexDateTime = getColumnIndex("date_time")

    init {
        searchResults?.forEachIndexed { index, searchResult ->
            newRow()
                    .add("_id", index)
                    .add("ciurl", searchResult.ciUri)
                    .add("excerpt_html", searchResult.excerptHtml)
                    .add("date_time", searchResult.dateTime)
        }
    }

    /**
     * Valid only while the cursor sits on a row, for example after CursorAdapter.getItem has moved
     * it.
     */
    val currentSearchResult: SearchResult
        get() {
            val ciUri = getString(columnIndexCiUri)
            val excerptHtml = getString(columnIndexExcerptHtml)
            // dateTime is read back as a string, and a null stored value comes back as null.
            val dateTime = getString(columnIndexDateTime)
            return SearchResult(ciUri, excerptHtml, dateTime)
        }

    companion object {
        val CURSOR_COLUMNS = arrayOf("_id", "excerpt_html", "ciurl", "date_time")
    }
}
