package com.evvinex.caredroid.careapp.amalia

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleUri
import com.talmetec.amalia.core.BasePresenter

/**
 * Copy the Uri from one presenter object to another
 * @param parentPresenter
 */
class AmaliaChildPresenterUriCopier(private val parentPresenter: BasePresenter) : (BasePresenter) -> Unit {

    /**
     * Copies only when both presenters implement AmaliaModuleUri; otherwise it does nothing.
     */
    override fun invoke(childPresenter: BasePresenter) {
        if (parentPresenter is AmaliaModuleUri && childPresenter is AmaliaModuleUri) {
            childPresenter.uri = parentPresenter.uri
        }
    }
}
