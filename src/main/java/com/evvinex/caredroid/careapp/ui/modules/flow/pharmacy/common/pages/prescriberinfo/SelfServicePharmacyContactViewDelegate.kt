/*
 * Hosts the pharmacy contact page's view. renderViewState ignores every state, so the presenter's
 * DataLoaded state changes nothing on screen here.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.prescriberinfo

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.talmetec.amalia.core.ViewState

class SelfServicePharmacyContactViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    override fun renderViewState(state: ViewState) {
    }

}
