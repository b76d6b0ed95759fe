package com.evvinex.caredroid.careapp.ui.common.viewmodel

import com.evvinex.caredroid.careapp.model.Person

/**
 * Implemented by views that render data once the current person is available.
 */
interface PersonRendering {
    /**
     * Called when the current person has been loaded.
     */
    fun onCurrentPersonLoaded(currentPerson: Person)
}
