/*
 * Builds a recommended trackers card presenter constructed with 0 as a child of the parent,
 * registering and initializing it on each invoke.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackersCardPresenter
import com.talmetec.amalia.core.BasePresenter

internal class FirstRecommendedTrackersPresenterProvider(
    private val parentPresenter: BasePresenter,
    private val hooks: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    private val presenter: BasePresenter?
        get() {
            // A parent without a view lifecycle owner fails here before anything is registered.
            parentPresenter.viewLifecycleOwner
                ?: error("The parent presenter must be bound to a view delegate.")

            // SecondRecommendedTrackersPresenterProvider differs from this class only in passing 1
            // here instead of 0.
            val childPresenter = RecommendedTrackersCardPresenter(0).also {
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
