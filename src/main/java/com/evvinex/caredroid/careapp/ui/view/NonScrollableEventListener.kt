package com.evvinex.caredroid.careapp.ui.view

/**
 * Takes the touch events a scrolling list cannot use (it is already at its edge), so a pane
 * around the list can move instead.
 */
interface NonScrollableEventListener {

    /**
     * Something that hands out the listener for the lists it hosts.
     */
    interface Provider {
        val nonScrollableEventListener: NonScrollableEventListener?
    }
}
