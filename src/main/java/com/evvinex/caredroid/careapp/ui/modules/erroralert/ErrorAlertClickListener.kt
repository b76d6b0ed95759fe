/*
 * Turns clicks on the error alert's two controls into events pushed through the delegate: kind 0
 * casts the target to an ImageView and pushes a dismiss request with the module data, and kind 1
 * casts it to a PillButton and pushes a call-to-action request.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.view.View
import android.widget.ImageView

import com.evvinex.caredroid.careapp.utils.activity

import com.evvinex.caredroid.careapp.ui.view.PillButton

class ErrorAlertClickListener(val kind: Int, val target: View, val delegate: ErrorAlertViewDelegate) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val event = ErrorAlertViewEvent.DismissAsked((target as ImageView).activity(), delegate.moduleData)
                delegate.pushEvent(event)
            }
            1 -> {
                val event = ErrorAlertViewEvent.CtaAsked((target as PillButton).activity())
                delegate.pushEvent(event)
            }
            else -> throw NullPointerException()
        }
    }

}
