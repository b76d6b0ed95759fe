/*
 * Contract for supplying a view delegate for the reminder time picker, possibly null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.talmetec.amalia.ui.BaseViewDelegate

interface GlobalReminderTimePickerDelegateProvider {
    fun viewDelegateProvider(): BaseViewDelegate?
}
