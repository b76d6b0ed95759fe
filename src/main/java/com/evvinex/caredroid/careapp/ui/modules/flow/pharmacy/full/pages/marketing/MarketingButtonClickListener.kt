/*
 * Turns a click on one of the marketing page's two buttons into a view event pushed through the
 * delegate.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing

import android.view.View

class MarketingButtonClickListener(private val id: Int, private val delegate: PharmacyMarketingDelegate)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        // The id is fixed when the listener is created: 0 sends OptIn, 1 sends OptOut, and any
        // other id does nothing.
        when (id) {
            0 -> delegate.pushEvent(MarketingViewEvent.OptIn)
            1 -> delegate.pushEvent(MarketingViewEvent.OptOut)
        }
    }
}
