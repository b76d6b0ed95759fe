/*
 * Builds the card group for the Ready buckets. It wraps an adherence card and a reminder card in
 * Lazy values, then registers, hooks and initializes the group itself.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.common.CardGroupPresenter
import com.talmetec.amalia.core.BasePresenter

internal class DashboardReadyBucketGroup(
    private val parent: BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?,
    private val dashboardPresenter: DashboardPresenter
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        check(parent.viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }

        // Kotlin lazy runs each factory at most once, on first access. That access attaches the
        // card to dashboardPresenter, not to this group's parent, and copies the dashboard's uri
        // onto it.
        val presenter = CardGroupPresenter(
            "TIME_BUCKETS_READY",
            *arrayOf(
                lazy(DashboardReadyAdherence(dashboardPresenter,
                    DashboardReadyAdherenceUriLink(dashboardPresenter))),

                lazy(DashboardReadyReminder(dashboardPresenter,
                    DashboardReadyReminderUriLink(dashboardPresenter)))
            )
        )

        parent.childPresenters += presenter

        hooks?.invoke(presenter)

        presenter.initializePresenter(
            parent.applicationContext,
            parent.savedStateHandle
        )
        return presenter
    }
}
