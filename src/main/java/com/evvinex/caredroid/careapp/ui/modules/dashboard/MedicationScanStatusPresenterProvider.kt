/*
 * Supplies a new MedicationScanStatusCardPresenter as a child of the given parent, sharing the
 * parent's application context and saved state handle.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardPresenter
import com.talmetec.amalia.core.BasePresenter

class MedicationScanStatusPresenterProvider(
    private val parentPresenter: BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        if (parentPresenter.viewLifecycleOwner == null) throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        return MedicationScanStatusCardPresenter().apply {
            // Registration comes before hooks, so hook code already finds the child in the
            // parent's childPresenters.
            parentPresenter.childPresenters.add(this)
            hooks?.invoke(this)
            initializePresenter(parentPresenter.applicationContext, parentPresenter.savedStateHandle)
        }
    }
}
