/*
 * Builds a CreateMedicationPromotionCardPresenter on demand and wires it to a parent presenter in
 * this order: check binding, register, apply hooks, initialize.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.medicationpromotion.CreateMedicationPromotionCardPresenter
import com.talmetec.amalia.core.BasePresenter

class CreateMedicationPromotionPresenterProvider(private val parentPresenter: BasePresenter, private val hooks: (BasePresenter.() -> Unit)?) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        // The check runs before any child exists, so an unbound parent never gains a partly built
        // entry.
        if (parentPresenter.viewLifecycleOwner == null) throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        return CreateMedicationPromotionCardPresenter().apply {
            parentPresenter.childPresenters.add(this)
            hooks?.invoke(this)
            initializePresenter(parentPresenter.applicationContext, parentPresenter.savedStateHandle)
        }
    }
}
