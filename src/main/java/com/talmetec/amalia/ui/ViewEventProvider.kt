package com.talmetec.amalia.ui

import com.talmetec.amalia.core.ViewEvent

/**
 * Root view should implement this
 * to allow communication with the controller for
 * a mediator or multiple views
 */
interface ViewEventProvider {
    /**
     * Each emitted ViewEvent is passed to the given listener.
     */
    fun propagateEventsTo(listener: (ViewEvent) -> Unit)
}
