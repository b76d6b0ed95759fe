/*
 * Hook that copies the parent's uri onto a newly built presenter when both implement
 * AmaliaModuleUri.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

internal class DashboardUpcomingAdherenceUriLink(
    private val parent: BasePresenter
) : (BasePresenter) -> Unit {
    override fun invoke(presenter: BasePresenter) {
            // If either side lacks AmaliaModuleUri, the call returns without changing anything.
            if (parent !is AmaliaModuleUri)
                return
            if (presenter !is AmaliaModuleUri)
                return
            presenter.uri = parent.uri
    }
}
