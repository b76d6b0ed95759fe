/*
 * View states pushed by the presenter; its one case carries the status whose URL the delegate
 * loads.
 */
package com.evvinex.caredroid.careapp.ui.modules.user_transition

import com.evvinex.caredroid.careapp.model.UserTransitionStatus
import com.talmetec.amalia.core.ViewState

sealed class UserTransitionViewState : ViewState {

    class RenderUserTransitionStatus(
        val userTransitionStatus: UserTransitionStatus
    ) : UserTransitionViewState()
}
