/*
 * Routes the buttons of the no-medications dialog by the index fixed at construction, not by
 * which. Index 0 dismisses and hands off to the delegate's add-medications path. Index 1 dismisses
 * and pushes Skip.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import android.content.DialogInterface

class DialogButtonListener(
    private val index: Int,
    private val delegate: SimpleAddMedViewDelegate
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        when (index) {
            0 -> {
                di.dismiss()
                delegate.onDialogAddMedsClicked()
            }
            1 -> {
                di.dismiss()
                delegate.pushEvent(SimpleAddMedViewEvent.Skip)
            }
            else -> throw NullPointerException()
        }
    }
}
