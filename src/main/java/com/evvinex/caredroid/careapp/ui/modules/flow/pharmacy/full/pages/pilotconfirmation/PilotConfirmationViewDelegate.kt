/*
 * Renders pilot confirmation state into the layout: the logo image and description text are looked
 * up once, then each PageDetailsLoaded writes the text and hands the banner id to applyLogo.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.applyLogo
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation.PilotConfirmationViewState.PageDetailsLoaded
import com.talmetec.amalia.core.ViewState

class PilotConfirmationViewDelegate(
    lifecycleOwner: LifecycleOwner, view: View
) : BaseCaredroidViewDelegate(lifecycleOwner, view) {

    private val logo = findViewById<ImageView>(R.id.module_pharmacy_partner_branding_logo)
    private val description =
        findViewById<TextView>(R.id.module_pharmacy_partner_pilot_confirmation_description)

    override fun renderViewState(state: ViewState) {
        // Only PageDetailsLoaded is handled; any other ViewState leaves the views unchanged.
        when (state) {
            is PageDetailsLoaded -> state.pageDetails.also { pageDetails ->
                description.text = pageDetails.description
                // The banner drawable id goes through applyLogo with null as the second argument
                // instead of being set on the image directly.
                applyLogo(logo, null, pageDetails.bannerImageId)
            }
        }
    }
}
