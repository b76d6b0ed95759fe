/*
 * Connects the express refill screen's root view and lifecycle owner to BaseViewDelegate, which
 * supplies the renderViewState hook overridden here.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

class ExpressRefillViewDelegate constructor(lifecycleOwner: LifecycleOwner, rootView: View) : BaseViewDelegate(lifecycleOwner, rootView) {

    override fun renderViewState(state: ViewState) {
    }
}
