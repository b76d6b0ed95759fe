package com.talmetec.amalia.ui

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

/**
 * A single view in xml root view
 */
abstract class ViewItem(val rootView: View) {
    /**
     * The type T is inferred from the call site and is not checked here, so a wrong T fails only
     * on use.
     */
    fun <T : View> findViewById(id: Int): T = rootView.findViewById(id)

    /**
     * ContextCompat resolves the color against the root view's context, so theme and configuration
     * apply.
     */
    fun getColor(id: Int): Int {
        return ContextCompat.getColor(rootView.context, id)
    }

    fun getContext(): Context {
        return rootView.context
    }

    /**
     * Throws if the id is not a string resource.
     */
    fun getString(id: Int): String = rootView.resources.getString(id)


    /**
     * Update current view, to eventually update
     * its state before persisting it or throwing an event.
     */
    open fun updateDataFromView() {
    }
}
