/*
 * Produces a new RecentTrackerCardPresenter bound to a parent presenter each time it is invoked;
 * the parent must already have a view lifecycle owner.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.trackers.recent.RecentTrackerCardPresenter
import com.talmetec.amalia.core.BasePresenter

class RecentTrackerPresenterProvider(private val parentPresenter: BasePresenter, private val hooks: (BasePresenter.() -> Unit)?) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        if (parentPresenter.viewLifecycleOwner == null) throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        return RecentTrackerCardPresenter().apply {
            parentPresenter.childPresenters.add(this)
            hooks?.invoke(this)
            // The child takes the parent's context and saved state handle rather than its own.
            initializePresenter(parentPresenter.applicationContext, parentPresenter.savedStateHandle)
        }
    }
}
