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
        PresenterProviderExtLambda(AmaliaPresenterUriSetter(this), this, this, arguments, presenterCreator).invoke() as T
    }

/**
 * Like the other [presenterProviderExt], for presenters made by their constructor without
 * arguments.
 */
inline fun <reified T : BasePresenter> Fragment.presenterProviderExt(): Lazy<T> =
    presenterProviderExt { T::class.java.getDeclaredConstructor().newInstance() }

/**
 * A child of this presenter made by [presenterCreator], created on first use (the parent must be
 * bound to a view by then). It shares the parent's context and saved state handle, takes the
 * parent's module uri, and is destroyed with the parent.
 */
@Suppress("UNCHECKED_CAST")
fun <T : BasePresenter> BasePresenter.childPresenterProviderExt(presenterCreator: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) {
        ChildPresenterProvider5(this, presenterCreator, AmaliaChildPresenterUriCopier(this)).invoke() as T
    }
