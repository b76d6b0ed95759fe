/*
 * Creates a TrackersPromoCardPresenter for a parent presenter on every invocation, checking that
 * the parent is view-bound, then registering, customizing and initializing the child.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.trackers.promo.TrackersPromoCardPresenter
import com.talmetec.amalia.core.BasePresenter

class TrackersPromoPresenterProvider(private val parentPresenter: BasePresenter, private val hooks: (BasePresenter.() -> Unit)?) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        if (parentPresenter.viewLifecycleOwner == null) throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        return TrackersPromoCardPresenter().apply {
            parentPresenter.childPresenters.add(this)
            // Hooks run with the new child as receiver, so they act on it rather than on the
            // parent.
            hooks?.invoke(this)
            initializePresenter(parentPresenter.applicationContext, parentPresenter.savedStateHandle)
        }
    }
}
