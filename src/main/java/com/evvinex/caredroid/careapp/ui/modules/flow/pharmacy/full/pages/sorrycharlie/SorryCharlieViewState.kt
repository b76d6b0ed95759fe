/*
 * Sealed state set with one variant whose title, subtitle and logo drawable id the delegate
 * renders.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.sorrycharlie

import com.talmetec.amalia.core.ViewState

sealed class SorryCharlieViewState : ViewState {
    class SamsPageDetails(
        val title: String,
        val subtitle: String,
        val logoVectorId: Int
    ) : SorryCharlieViewState()
}
