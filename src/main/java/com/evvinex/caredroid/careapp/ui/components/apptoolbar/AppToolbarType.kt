/*
 * Enumerates the two toolbar types as plain constants without extra data.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

enum class AppToolbarType {
    PERSON_CENTRIC,
    MODULE_CENTRIC
}
