/*
 * Runs the search UI. It inflates the search layout, turns typed queries into SearchRequested
 * events and renders SearchState as an expanded search field, a list of result suggestions or a
 * single unavailable message. Closing through the back button, the close listener, a hidden
 * keyboard or a touch on the root view clears the query and pushes SearchClosed. The keyboard and
 * touch listeners are created in onViewAttached, enabled by startSearch and disabled on close or
 * detach; before attach, the null-safe calls do nothing. A clicked suggestion either pushes
 * SearchResultAsked for a supported URI or shows a dialog asking the user to update the app.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.SearchResults
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.utils.KeyboardVisibilityListener
import com.evvinex.caredroid.careapp.ui.utils.ViewGlobalListener
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.careapp.utils.activity
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.isPresent
import com.talmetec.amalia.core.ViewState

class SearchViewDelegate(lifecycleOwner: LifecycleOwner, rootView:ViewGroup)
    : BaseCaredroidViewDelegate(lifecycleOwner, rootView),
        SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener {

    lateinit var searchView: SearchView
        private set
    private lateinit var backBton: ImageButton

    /**
     * Starts with an empty cursor, and this one adapter is reused, with only its cursor replaced
     * on each new result set.
     */
    private val searchSuggestionsAdapter = SearchSuggestionAdapter(context, SearchSuggestionsCursor())

    private var keyboardListener: KeyboardVisibilityListener? = null
    private var viewGlobalListener: ViewGlobalListener? = null

    private var updateAppDialog: AlertDialog? = null


    private val keyboardListenerHandler = Handler(Looper.getMainLooper())

    init {
        context.inflate(R.layout.module_search, rootView, true)
        searchView = findViewById(R.id.module_search_view)
        searchView.setOnQueryTextListener(this)
        searchView.setOnSuggestionListener(this)
        

        // Passes false so closeSearch leaves the iconified state to SearchView. Returning false
        // lets SearchView carry out its default close.
        searchView.setOnCloseListener {
            closeSearch(false)
            false
        }

        backBton = findViewById(R.id.module_search_back)
        backBton.setOnClickListener { closeSearch() }
    }

    private fun clearQuery() = searchView.setQuery("", false)

    /**
     * With the default true the view collapses, and with false it stays as the caller left it.
     */
    private fun closeSearch(autoCollapseSearchView: Boolean = true){
        clearQuery()
        searchView.isIconified = autoCollapseSearchView
        viewGlobalListener?.disable()
        pushEvent(SearchEvent.SearchClosed)
    }

    private fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        if (!isKeyboardVisible) {
            closeSearch()
        }
    }

    private fun onTouchOutside(view: View) {
        // Only touches landing on the root view itself, not on its children, close the search.
        if (view == rootView) {
            closeSearch()
        }
    }

    private fun searchResultsAvailable(searchResults: SearchResults) {
        // The adapter is set again because searchResultsUnavailable may have replaced it.
        // changeCursor closes the previous cursor.
        searchView.suggestionsAdapter = searchSuggestionsAdapter
        searchSuggestionsAdapter.changeCursor(SearchSuggestionsCursor(searchResults))
    }

    private fun searchResultsUnavailable(searchResults: SearchState.SearchResultsUnavailable) {
        searchView.context.let {
            // Each unavailable state gets a new single-row adapter holding that state.
            searchView.suggestionsAdapter = UnavailableSearchSuggestionAdapter(it, searchResults)
            searchView.suggestionsAdapter.notifyDataSetChanged()
        }
    }


    private fun startSearch() {
        searchView.isIconified = false
        viewGlobalListener?.enable()
        // Keyboard visibility handling is turned on only 200 ms after the view has been expanded.
        keyboardListenerHandler.postDelayed({
            keyboardListener?.enable()
        },200)
    }


    override fun onQueryTextSubmit(newText: String?): Boolean {
        ViewUtils.changeKeyboardVisibilityFromWindow(context, searchView, false)
        return false
    }

    /**
     * Returning false in both text callbacks leaves SearchView's default handling in place.
     */
    override fun onQueryTextChange(query: String): Boolean {
        if (query.isPresent()) {
            pushEvent(SearchEvent.SearchRequested(query))
        }
        return false
    }

    override fun onSuggestionSelect(position: Int): Boolean {
        return false
    }

    override fun onSuggestionClick(position: Int): Boolean {
        // CursorAdapter.getItem moves the cursor to the clicked position, so currentSearchResult
        // reads that row. Clicks on the unavailable row yield a plain MatrixCursor and fall
        // through with no action.
        val cursor = searchView.suggestionsAdapter.getItem(position)
        when (cursor) {
            is SearchSuggestionsCursor -> {
                closeSearch()
                val searchResult = cursor.currentSearchResult
                if (ModuleCiUri.isSupported(Uri.parse(searchResult.ciUri))) {
                    pushEvent(SearchEvent.SearchResultAsked(moduleCallback, searchResult))
                } else {
                    // The dialog is kept in a field so onViewDetached can cancel it.
                    updateAppDialog = AlertDialog.Builder(rootView.activity()).apply {
                        setMessage(R.string.module_search_dialog_result_update_app_needed)
                        setPositiveButton(android.R.string.ok) { _,_ ->
                            updateAppDialog?.dismiss()
                        }
                        setCancelable(true)
                    }.create()
                    updateAppDialog?.show()
                }
            }
        }
        // Returns true to consume the click, so SearchView does not apply its own suggestion
        // handling.
        return true
    }

    override fun renderViewState(state: ViewState) {
        // Any other ViewState is ignored.
        when (state) {
            is SearchState.SearchStart -> startSearch()
            is SearchState.SearchResultsAvailable -> searchResultsAvailable(state.searchResults)
            is SearchState.SearchResultsUnavailable -> searchResultsUnavailable(state)
        }
    }

    override fun onViewAttached() {
        // Both listeners are tied to the activity hosting rootView and exist only between attach
        // and detach.
        keyboardListener = KeyboardVisibilityListener(rootView.activity(), viewDelegateLifecycleOwner, ::onKeyboardVisibilityChanged)
        viewGlobalListener = ViewGlobalListener(rootView, ::onTouchOutside)
    }

    override fun onViewDetached() {
        viewGlobalListener?.disable()
        keyboardListener?.disable()
        // Cancels any open update dialog so it does not outlive the detached view.
        updateAppDialog?.cancel()
        updateAppDialog = null
    }

    companion object {
        val TAG: String = SearchViewDelegate::class.java.simpleName
    }
}
