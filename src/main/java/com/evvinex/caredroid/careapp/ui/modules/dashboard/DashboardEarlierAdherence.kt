/*
 * Zero-argument factory that creates an adherence card presenter for the Earlier bucket, attaches
 * it to the parent, applies the optional hooks and initializes it from the parent's context and
 * saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.ui.cards.adherence.track.AdherenceCardPresenter
import com.talmetec.amalia.core.BasePresenter

internal class DashboardEarlierAdherence(
    private val parent: BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        // check throws IllegalStateException before anything is created, so an unbound parent gets
        // no child added.
        check(parent.viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }

        val presenter = AdherenceCardPresenter(TimeBucketType.Earlier)
        parent.childPresenters += presenter

        hooks?.invoke(presenter)

        presenter.initializePresenter(
            parent.applicationContext,
            parent.savedStateHandle
        )
        return presenter
    }
}
