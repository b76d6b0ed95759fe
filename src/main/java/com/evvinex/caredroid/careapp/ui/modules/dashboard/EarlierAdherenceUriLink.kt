/*
 * Acts as a hook that is bound to one parent, takes a child presenter and changes only that
 * child's uri.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

/*
 * Passes the parent's module URI on to the child presenter.
 */
internal class EarlierAdherenceUriLink(
    private val parentPresenter: BasePresenter
) : (BasePresenter) -> Unit {

    override fun invoke(presenter: BasePresenter) {
        // If either side lacks AmaliaModuleUri, nothing is copied and no error is raised.
        if (parentPresenter is AmaliaModuleUri && presenter is AmaliaModuleUri) {
            presenter.uri = parentPresenter.uri
        }
    }
}
