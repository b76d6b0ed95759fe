package com.talmetec.amalia.ui

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner

/**
 * A delegate showing one [ViewItem] per entry in the view group [listViewId], kept in
 * [viewItems] in the same order.
 */
abstract class ListViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View, @IdRes listViewId: Int) :
    BaseViewDelegate(lifecycleOwner, rootView) {

    /** Looked up on first use, so a subclass may inflate the layout that holds it in its own init. */
    val listView: ViewGroup by lazy { findViewById<ViewGroup>(listViewId) }

    val viewItems: MutableList<ViewItem> = mutableListOf()

    /** Builds the view item for one entry of the list's data. */
    abstract fun createViewItem(item: Any): ViewItem

    /** Replaces every view item with one built from each entry of [data]. */
    fun refreshViewItems(data: List<Any>) {
        listView.removeAllViews()
        viewItems.clear()
        data.forEach { addViewItem(it) }
    }

    fun addViewItem(data: Any): ViewItem {
        val viewItem = createViewItem(data)
        viewItems.add(viewItem)
        listView.addView(viewItem.rootView)
        return viewItem
    }

    /** Removes [viewItem], then tells [onViewItemRemoved] where it was; unknown items are ignored. */
    fun removeViewItem(viewItem: ViewItem) {
        val position = viewItems.indexOf(viewItem)
        if (position < 0) return
        viewItems.removeAt(position)
        listView.removeView(viewItem.rootView)
        onViewItemRemoved(viewItem, position)
    }

    /**
     * For the editor action listeners of the items: "next" and "done" move on through
     * [onNextViewFocus] and are consumed, any other action is not.
     */
    fun handleImeAction(view: TextView, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            onNextViewFocus(view)
            return true
        }
        return false
    }

    open fun onViewItemRemoved(item: ViewItem, removedItemPos: Int) {
    }

    /** An item's autocomplete suggestion was picked. */
    open fun onAutocompleteAction(item: ViewItem) {
    }

    open fun onNextViewFocus(view: TextView) {
    }
}
