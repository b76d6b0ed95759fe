/*
 * Supplies a fragment with its presenters: each function passes presenterProviderExt a lambda that
 * builds one presenter type, then returns that provider's value.
 */
package com.evvinex.caredroid.careapp.ui.modules.home

import androidx.fragment.app.Fragment
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.content.presenters.RemindersSupportPresenter
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertPresenter
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.FulfillmentPharmacyPresenter
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionPresenter

fun provideErrorAlertPresenter(fragment: Fragment): ErrorAlertPresenter {
  return fragment.presenterProviderExt {
    // This is the only factory here that passes a constructor argument.
    ErrorAlertPresenter(true)
  }.value
}
/**
 * Builds a UserTransitionPresenter, whatever the function name suggests.
 */
fun provideUserErrorPresenter(fragment: Fragment): UserTransitionPresenter {
  return fragment.presenterProviderExt {
    UserTransitionPresenter()
  }.value
}
fun provideFulfillmentPharmacyPresenter(fragment: Fragment): FulfillmentPharmacyPresenter {
  return fragment.presenterProviderExt {
    FulfillmentPharmacyPresenter()
  }.value
}
/**
 * Marked internal, so unlike the other three it is visible only within this module.
 */
internal fun provideRemindersSupportPresenter(fragment: Fragment): RemindersSupportPresenter {
  return fragment.presenterProviderExt {
    RemindersSupportPresenter()
  }.value
}
