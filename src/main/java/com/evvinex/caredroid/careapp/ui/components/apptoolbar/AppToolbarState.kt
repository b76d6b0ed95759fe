package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import com.evvinex.caredroid.careapp.model.Person
import com.talmetec.amalia.core.ViewState

/**
 * Sealed, so handlers over this state can list every case exhaustively.
 */
sealed class AppToolbarState : ViewState {

    /**
     * The data has been correctly loaded, and we have loaded the person.
     */
    class PersonReady(
        val person: Person,
        val belovedIds: List<Long>
    ) : AppToolbarState()
}
