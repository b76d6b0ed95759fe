package com.evvinex.caredroid.careapp.ui.modules.dashboard

/**
 * Shared debounce delay for the dashboard, declared as a Long.
 */
const val DEBOUNCE_TIME = 300L
