package com.evvinex.caredroid.careapp.ui.modules.community.profile

/**
 * Argument keys for passing a community user id and name between screens.
 */
const val KEY_USER_ID = "userId"
const val KEY_USER_NAME = "userName"
