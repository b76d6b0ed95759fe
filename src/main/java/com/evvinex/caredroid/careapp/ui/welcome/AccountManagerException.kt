/*
 * Runtime exception whose message is passed in directly as a required non-null string.
 */
package com.evvinex.caredroid.careapp.ui.welcome

class AccountManagerException(override val message: String) : RuntimeException()
