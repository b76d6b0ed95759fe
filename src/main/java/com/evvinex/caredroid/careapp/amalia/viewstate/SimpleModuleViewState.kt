/*
 * View states a simple module screen can be put in: refresh started or finished, close with an
 * optional toast, navigate to a Uri, or warn of data loss. The class is open, so other state types
 * can extend it.
 */
package com.evvinex.caredroid.careapp.amalia.viewstate

import android.net.Uri

import com.talmetec.amalia.core.ViewState

open class SimpleModuleViewState : ViewState {
    class RefreshStarted(
        loadingMessage: String? = null): SimpleModuleViewState()

    class RefreshFinished(
        errorMessage: String?): SimpleModuleViewState()

    class CloseEditModule(
        val toastMessage: String? = null): SimpleModuleViewState()

    class NavigationRequest(
        val uri: Uri): SimpleModuleViewState()

    class WarnOfDataLoss: SimpleModuleViewState()
}
