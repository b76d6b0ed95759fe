/*
 * Ties a view delegate to a lifecycle owner and root view; its renderViewState accepts any state
 * and does nothing with it.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.talmetec.amalia.core.ViewState

class ScanInsuranceOrderFlowPageViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View
) : BaseCaredroidViewDelegate(
    lifecycleOwner,
    rootView
) {
    override fun renderViewState(state: ViewState) {
    }
}
