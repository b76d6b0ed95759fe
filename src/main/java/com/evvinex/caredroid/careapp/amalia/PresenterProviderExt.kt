package com.evvinex.caredroid.careapp.amalia

import androidx.fragment.app.Fragment

import com.talmetec.amalia.core.BasePresenter

/**
 * The presenter of this fragment made by [presenterCreator], created on first use and kept by the
 * fragment's view-model store, so the same instance (with its states) is handed out again after
 * the fragment was recreated. A new presenter gets the fragment's module uri.
 */
@Suppress("UNCHECKED_CAST")
fun <T : BasePresenter> Fragment.presenterProviderExt(presenterCreator: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) {
        ViewModelStorePresenterProvider(AmaliaPresenterUriSetter(this), this, this, arguments, presenterCreator).invoke() as T
    }

/**
 * Like the other [presenterProviderExt], for presenters made by their constructor without
 * arguments.
 */
inline fun <reified T : BasePresenter> Fragment.presenterProviderExt(): Lazy<T> =
    presenterProviderExt { T::class.java.getDeclaredConstructor().newInstance() }
