/*
 * Section id constants matching the strings addSection and populatePresenterRepository use.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

object Sections {
    const val NOW: String = "NOW"
    const val RECOMMENDED: String = "RECOMMENDED"
    const val UPCOMING: String = "UPCOMING"
    const val DEBUG: String = "DEBUG"
}
