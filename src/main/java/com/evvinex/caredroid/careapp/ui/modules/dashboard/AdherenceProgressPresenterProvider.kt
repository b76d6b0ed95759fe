/*
 * Builds an adherence progress card presenter as a child of the given parent, registering it and
 * initializing it from the parent's context and saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.talmetec.amalia.core.BasePresenter

internal class AdherenceProgressPresenterProvider(
    private val parentPresenter: BasePresenter,
    private val hooks: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    /**
     * Has no backing field, so every read creates, registers and initializes a new child; two
     * invoke calls give two children in the parent's list.
     */
    private val presenter: BasePresenter?
        get() {
            parentPresenter.viewLifecycleOwner
                ?: error("The parent presenter must be bound to a view delegate.")

            val childPresenter = AdherenceProgressCardPresenter(
                "Dashboard"
            ).also {
                parentPresenter.childPresenters += it
                hooks?.invoke(it)
                it.initializePresenter(
                    context = parentPresenter.applicationContext,
                    savedHandle = parentPresenter.savedStateHandle
                )
            }

            return childPresenter
        }

    override fun invoke(): BasePresenter {
        return presenter!!
    }
}
