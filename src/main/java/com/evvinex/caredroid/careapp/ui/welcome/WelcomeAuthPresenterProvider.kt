package com.evvinex.caredroid.careapp.ui.welcome

import androidx.fragment.app.Fragment
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertPresenter
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionPresenter

/**
 * Builds the presenter through the fragment's presenter provider, whose value is read at once
 * rather than held lazily.
 */
fun provideUserTransitionPresenter(fragment: Fragment): UserTransitionPresenter {
    return fragment.presenterProviderExt { UserTransitionPresenter() }.value
}

fun provideErrorAlertPresenter(fragment: Fragment): ErrorAlertPresenter {
    // The error alert presenter is built with false passed to its constructor.
    return fragment.presenterProviderExt { ErrorAlertPresenter(false) }.value
}
