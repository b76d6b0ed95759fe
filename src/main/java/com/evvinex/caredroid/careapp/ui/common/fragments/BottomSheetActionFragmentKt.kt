package com.evvinex.caredroid.careapp.ui.common.fragments

/**
 * Arguments key shared by newInstance and onViewCreated; both must use the same value.
 */
val KEY_ACTIONS = "actions"
