/*
 * Builds a recommended trackers card presenter constructed with 1 as a child of the parent,
 * registering and initializing it on each invoke.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackersCardPresenter
import com.talmetec.amalia.core.BasePresenter

internal class SecondRecommendedTrackersPresenterProvider(
    private val parentPresenter: BasePresenter,
    private val hooks: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    private val presenter: BasePresenter?
        get() {
            parentPresenter.viewLifecycleOwner
                ?: error("The parent presenter must be bound to a view delegate.")

            // Matches FirstRecommendedTrackersPresenterProvider except for this argument, which is
            // 0 there.
            val childPresenter = RecommendedTrackersCardPresenter(1).also {
                parentPresenter.childPresenters += it
                hooks?.invoke(it)
                it.initializePresenter(
                    context = parentPresenter.applicationContext,
                    savedHandle = parentPresenter.savedStateHandle
                )
            }

            return childPresenter
        }

    /**
     * Every call yields a distinct, newly initialized presenter.
     */
    override fun invoke(): BasePresenter {
        return presenter!!
    }
}
