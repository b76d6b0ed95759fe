/*
 * Supplies default behaviour for edit-module views: validity and draft checks answer false unless
 * overridden, updateDraft throws until implemented, and renderViewState maps each
 * SimpleModuleViewState to closing the module, warning of data loss or navigating. Closing shows
 * an optional toast and then sends an edit-close-cancelled action for the current uri through
 * moduleCallback; the data-loss dialog reuses that path when the user picks discard.
 */
package com.evvinex.caredroid.careapp.ui.modules.common

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import com.evvinex.caredroid.ktx.toast

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

interface EditModuleInteractions : EvviNexViewDelegateInteractions {
    val context: Context

    fun updateDraft(): BaseCachedModel = throw IllegalStateException("not implemented")

    fun formIsValid(): Boolean {
        return false
    }

    fun draftPending(): Boolean {
        return false
    }

    fun draftSaved(): Boolean {
        return false
    }

    fun renderViewState(state: SimpleModuleViewState) {
        when (state) {
            is SimpleModuleViewState.CloseEditModule -> closeEditModule(state.toastMessage)
            is SimpleModuleViewState.WarnOfDataLoss -> warnChangesDiscarded()
            is SimpleModuleViewState.NavigationRequest -> navigateTo(state.uri)
        }
    }

    fun closeEditModule(message: String? = null) {
        if (message != null) context.toast(message)
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).on(uri).build())
    }

    /**
     * Keep editing has no listener, so it only dismisses the dialog; the dialog is already shown
     * when the instance is returned.
     */
    fun warnChangesDiscarded(): AlertDialog {
        return AlertDialog.Builder(context)
                .setMessage(R.string.module_edit_unsaved_changes)
                .setPositiveButton(R.string.module_edit_keep_editing, null)
                .setNegativeButton(R.string.module_edit_discard,
                        DialogInterface.OnClickListener { _, _ -> closeEditModule() })
                .show()
    }
}
