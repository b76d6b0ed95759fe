/*
 * Builds the card group for the Upcoming buckets. The group holds an adherence card and a reminder
 * card as lazily created children, and is registered, hooked and initialized the same way as the
 * single-card factories.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.common.CardGroupPresenter
import com.talmetec.amalia.core.BasePresenter

internal class DashboardUpcomingBucketGroup(
    private val parent: BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?,
    private val dashboardPresenter: DashboardPresenter
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        check(parent.viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }

        // Each child factory takes dashboardPresenter, not parent, as its own parent. When the
        // group first reads a Lazy, that card joins the dashboard's child list and takes the
        // dashboard's uri.
        val presenter = CardGroupPresenter(
            "TIME_BUCKETS_UPCOMING",
            *arrayOf(
                lazy(DashboardUpcomingAdherence(dashboardPresenter,
                    DashboardUpcomingAdherenceUriLink(dashboardPresenter))),

                lazy(DashboardUpcomingReminder(dashboardPresenter,
                    DashboardUpcomingReminderUriLink(dashboardPresenter)))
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
