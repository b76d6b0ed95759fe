/*
 * Single view state that hands the loaded global reminder data to the view.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.talmetec.amalia.core.ViewState

sealed class GlobalReminderState : ViewState {
    class DataLoaded(val data: GlobalReminders) : GlobalReminderState()
}
