/*
 * Base view delegate for CareDroid modules, built on BaseViewDelegate. It takes its uri, module
 * callback and module data from a delegated AmaliaModuleCallback, which is an
 * AmaliaModuleCallbackImpl by default. It adds edit-module interactions and back-press
 * interception. Subclasses may expose a SwipeRefreshLayoutExt, and only SimpleModuleViewState
 * states are rendered here.
 */
package com.evvinex.caredroid.careapp.amalia

import android.net.Uri
import android.view.View

import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.ui.modules.common.EditModuleInteractions
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * CareDroid implementation of a [BaseViewDelegate]
 * This delegate allows you to specify a [Uri] by extending [AmaliaModuleCallback]
 */
abstract class BaseCaredroidViewDelegate(
    lifecycleOwner:  LifecycleOwner,  rootView: View,  @LayoutRes layoutId: Int? = null,
    amaliaModuleCallback: AmaliaModuleCallback = AmaliaModuleCallbackImpl()
) : BaseViewDelegate(lifecycleOwner, rootView, layoutId), AmaliaModuleCallback by amaliaModuleCallback,
    EditModuleInteractions, AmaliaBackPressInterceptor {

    /** The [SwipeRefreshLayoutExt] of this delegate if it has one,
     *  otherwise, null
     */
    open var swipeRefreshLayout: SwipeRefreshLayoutExt? = null

    /**
     * Any other ViewState type is ignored. A SimpleModuleViewState is rendered by the
     * EditModuleInteractions implementation, not by BaseViewDelegate's.
     */
    override fun renderViewState(state: ViewState) {
        if (state is SimpleModuleViewState) {
            super<EditModuleInteractions>.renderViewState(state)
        }
    }

    /**
     * Returns false for every back press; subclasses can override this to intercept it.
     */
    override fun onBackButtonPressed():Boolean {
        return false
    }
}
