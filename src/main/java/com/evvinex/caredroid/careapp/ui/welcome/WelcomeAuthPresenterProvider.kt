/*
 * Builds the welcome screen's presenters and view delegates from a fragment. Presenters come from
 * the value of presenterProviderExt, built by the given lambda. Each view delegate is built by
 * inflating a layout into an anchor, finding that layout's root view by id and binding it to the
 * fragment's view lifecycle owner. The fragment's view lifecycle must already exist when a
 * delegate is built.
 */
package com.evvinex.caredroid.careapp.ui.welcome

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertPresenter
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionPresenter
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionViewDelegate

/**
 * Returns the value that presenterProviderExt holds; the lambda is its only way to construct a new
 * presenter.
 */
fun provideUserTransitionPresenter(fragment: Fragment): UserTransitionPresenter {
    return fragment.presenterProviderExt { UserTransitionPresenter() }.value
}

fun provideErrorAlertPresenter(fragment: Fragment): ErrorAlertPresenter {
    return fragment.presenterProviderExt { ErrorAlertPresenter(false) }.value
}

/**
 * Inflates the error alert layout into the anchor; the delegate follows the fragment's view
 * lifecycle.
 */
fun provideErrorAlertViewDelegate(fragment: Fragment, anchor: ViewGroup): ErrorAlertViewDelegate {
    // With attachToRoot set to true, inflate returns the anchor, not the new layout, so the lookup
    // on the next line searches the whole anchor.
    val view = fragment.layoutInflater.inflate(R.layout.fragment_module_excluded_user, anchor, true)
    return ErrorAlertViewDelegate(fragment.viewLifecycleOwner, view.findViewById(R.id.fragment_module_excluded_user_root))
}

/**
 * Inflates the user transition layout into the anchor; the delegate follows the fragment's view
 * lifecycle.
 */
fun provideUserTransitionViewDelegate(fragment: Fragment, anchor: ViewGroup): UserTransitionViewDelegate {
    // As in the error alert provider, inflate returns the anchor here, so the root id must be
    // unique within it.
    val view = fragment.layoutInflater.inflate(R.layout.fragment_module_user_transition, anchor, true)
    return UserTransitionViewDelegate(fragment.viewLifecycleOwner, view.findViewById(R.id.fragment_module_user_transition_root))
}
