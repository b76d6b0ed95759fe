package com.evvinex.caredroid.careapp.amalia

import androidx.fragment.app.Fragment

import com.talmetec.amalia.core.BasePresenter

/**
 * [presenterProviderExt] for callers that want the presenter at once.
 */
object JavaPresenterProviderExt {
    @JvmStatic
    fun <T : BasePresenter> provide(fragment: Fragment, presenterCreator: () -> T): T =
        fragment.presenterProviderExt(presenterCreator).value
}
