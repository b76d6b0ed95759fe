/*
 * Toolbar navigation kinds; the presenter observes the current person only for AVATAR.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

enum class AppToolbarNavigationType {
    AVATAR,
    BACK
}
