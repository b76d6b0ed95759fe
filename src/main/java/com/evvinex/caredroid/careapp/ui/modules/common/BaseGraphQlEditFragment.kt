/*
 * Base fragment for edit screens that routes optional cancel and save clicks to overridable hooks,
 * and asks the parent fragment, cast to ModuleCallback, to close the screen.
 */
package com.evvinex.caredroid.careapp.ui.modules.common

import butterknife.OnClick
import butterknife.Optional

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

abstract class BaseGraphQlEditFragment<T> : BaseFragment() {

    /**
     * Resolved on first use, so the parent fragment must implement ModuleCallback by then or the
     * cast throws.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    @Optional
    @OnClick
    fun onCancelButtonClicked() {
        onCancelRequested()
    }

    @Optional
    @OnClick
    fun onSaveButtonClicked() {
        onSaveRequested()
    }

    fun closeEditScreen() {
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).on(ModuleUri.getEntityName(uri)).build())
    }

    open fun onCancelRequested() {
    }

    open fun onSaveRequested() {
    }

    abstract fun renderView(state: T)
}
