/*
 * Single view state that renders an error alert, together with whether the user may dismiss it.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import com.evvinex.caredroid.careapp.model.ErrorAlert
import com.talmetec.amalia.core.ViewState

sealed class ErrorAlertViewState : ViewState {
    class RenderErrorAlert(val errorAlert: ErrorAlert, val dismissible: Boolean) : ErrorAlertViewState()
}
