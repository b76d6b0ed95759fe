/*
 * Turns a click on either package-type card into the matching delegate call, chosen by the fixed
 * kind given at construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.packingtype

import android.view.View

class PackageTypeClickListener(private val kind: Int, private val delegate: PharmacyPartnerPackageTypeDelegate)
    : View.OnClickListener {

    // kind 0 selects bottles, kind 1 selects strips
    override fun onClick(v: View) {
        // Any other kind throws when clicked.
        when (kind) {
            0 -> delegate.onBottlesClicked()

            1  -> delegate.onStripsClicked()
            else -> throw NullPointerException()
        }
    }

}
