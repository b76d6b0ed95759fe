/*
 * Defines the three states the presenter pushes: loaded medication lists for a person, a
 * successful submit, and a failed submit carrying a message to show.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.talmetec.amalia.core.ViewState

sealed class ExpressRefillViewState : ViewState {
    class DataLoaded(val person: Person, val orderableMedications: List<Medication>, val previouslyOrderedMedications: List<Medication>)
        : ExpressRefillViewState()

    object SubmitSuccess : ExpressRefillViewState()
    class SubmitFailed(val errorMsg: String) : ExpressRefillViewState()
}
