package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

/**
 * Key for the print showcase, kept constant so the showcase is identified the same way each time.
 */
const val ID_SHOWCASE_PRINT = "trackers_print_showcase"
