package com.talmetec.amalia.ui

import androidx.lifecycle.LifecycleOwner

import com.talmetec.amalia.core.ViewState

/**
 * Interfaces which needs implementing from Fragments / Activities
 */
interface ViewDelegate {

    /**
     * Return the [LifecycleOwner] scope to use for forwarding lifecycle
     */
    val viewDelegateLifecycleOwner: LifecycleOwner

    /**
     * Called when the delegate should bind its views.
     */
    fun onBindViewDelegate()

    /**
     * Receives each new ViewState to draw.
     */
    fun renderViewState(viewState: ViewState)
}
