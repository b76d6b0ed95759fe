/*
 * Reports a click on a toolbar icon view together with its index.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

interface AppToolbarMenuItemClickListener {

    fun onMenuItemClicked(iconView: AppToolbarIconView, index: Int)
}
