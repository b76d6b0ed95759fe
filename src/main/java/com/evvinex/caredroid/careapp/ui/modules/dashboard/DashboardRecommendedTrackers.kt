/*
 * Zero-argument factory for the recommended trackers card: it creates the card, attaches it to the
 * parent, applies the optional hooks and initializes it with the parent's context and saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackersCardPresenter
import com.talmetec.amalia.core.BasePresenter

internal class DashboardRecommendedTrackers(
    private val parent: BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        check(parent.viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }

        val presenter = RecommendedTrackersCardPresenter(2)
        // Registration comes before the hooks and initialization, so the child is already listed
        // on the parent while those run.
        parent.childPresenters += presenter

        hooks?.invoke(presenter)

        presenter.initializePresenter(
            parent.applicationContext,
            parent.savedStateHandle
        )
        return presenter
    }
}
