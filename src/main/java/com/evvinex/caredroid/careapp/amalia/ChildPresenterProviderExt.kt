package com.evvinex.caredroid.careapp.amalia

import com.evvinex.caredroid.careapp.ui.modules.dashboard.ChildPresenterProvider
import com.talmetec.amalia.core.BasePresenter

/**
 * A child of this presenter made by [presenterCreator], created on first use (the parent must be
 * bound to a view by then). It shares the parent's context and saved state handle, takes the
 * parent's module uri, and is destroyed with the parent.
 */
@Suppress("UNCHECKED_CAST")
fun <T : BasePresenter> BasePresenter.childPresenterProviderExt(presenterCreator: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) {
        ChildPresenterProvider(this, presenterCreator, AmaliaChildPresenterUriCopier(this)).invoke() as T
    }
