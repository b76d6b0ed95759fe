package com.evvinex.caredroid.careapp.amalia.ui

/**
 * Interface to mark Amalia view classes as back press interceptors.
 */
interface AmaliaBackPressInterceptor {
  /**
   * Each interceptor decides per press; the Boolean result is what the delegator acts on.
   */
  fun onBackButtonPressed(): Boolean
}
