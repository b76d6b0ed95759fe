/*
 * Callbacks for the two choices in the partner flow's exit dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full

interface PharmacyPartnerDialogInteraction {
    fun onExitClicked()
    fun onResumeClicked()
}
