/*
 * Binds SamsPageDetails to the page's views: four views are looked up at construction, and
 * rendering shows the header logo with the state's drawable, hides the branded logo and fills
 * title and subtitle.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.sorrycharlie

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.sorrycharlie.SorryCharlieViewState.SamsPageDetails
import com.talmetec.amalia.core.ViewState

class SorryCharlieViewDelegate(lifecycleOwner: LifecycleOwner, view: View) :
    BaseCaredroidViewDelegate(lifecycleOwner, view) {

    val logo =
        findViewById<ImageView>(R.id.module_pharmacy_partner_sorry_charlie_header_logo)
    val title =
        findViewById<TextView>(R.id.module_pharmacy_partner_sorry_charlie_title)
    val subtitle =
        findViewById<TextView>(R.id.module_pharmacy_partner_sorry_charlie_subtitle)
    val brandedLogo =
        findViewById<ImageView>(R.id.module_pharmacy_partner_branding_logo)

    override fun renderViewState(state: ViewState) {
        // States other than SamsPageDetails are ignored and leave the views as they were.
        when (state) {
            is SamsPageDetails -> {
                // Shown explicitly on each render, paired with hiding the branded logo below.
                logo.show()
                logo.setImageResource(state.logoVectorId)

                // Hide the branded logo.
                brandedLogo.hide()

                subtitle.text = state.subtitle
                title.text = state.title
            }
        }
    }
}
