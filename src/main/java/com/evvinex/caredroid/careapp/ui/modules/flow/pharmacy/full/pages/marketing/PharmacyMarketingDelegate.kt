/*
 * Binds the pharmacy marketing page. Views are looked up once at construction, and the two buttons
 * send OptIn and OptOut back through pushEvent. renderViewState fills the logo, texts, benefit
 * rows and disclaimer from a PageDetailsLoaded state. HumanaMarketingPageDetails also gets a
 * tinted logo and a clickable disclaimer phrase that asks the module callback to open a web view
 * bottom sheet. Other states are not drawn here.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing

import android.graphics.PorterDuff
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.applyLogo
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details.HumanaMarketingPageDetails
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView
import com.talmetec.amalia.core.ViewState
import com.evvinex.caredroid.ktx.applyText
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.inflate

class PharmacyMarketingDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    val logo = findViewById<ImageView>(R.id.module_pharmacy_partner_branding_logo)
    val title = findViewById<TextView>(R.id.module_pharmacy_partner_marketing_title)
    val description = findViewById<TextView>(R.id.module_pharmacy_partner_marketing_description)
    val benefitsLayout = findViewById<LinearLayout>(R.id.module_pharmacy_partner_marketing_list_items)
    val continueBtn = findViewById<Button>(R.id.module_pharmacy_partner_marketing_cta_continue)
    val optOutOfInsuranceProvider = findViewById<Button>(R.id.module_pharmacy_partner_marketing_cta_opt_out)
    val disclaimer: SpannableTextView = findViewById(R.id.module_pharmacy_partner_marketing_disclaimer)

    /**
     * Serves as both the text that is made clickable and the key the click listener matches on, so
     * both uses stay in step.
     */
    val clickablePart = getString(R.string.module_pharmacy_partner_marketing_disclaimer_clickable_part)
    val clickablePartLink = getString(R.string.module_pharmacy_partner_marketing_disclaimer_learn_more_link)

    /**
     * Only a click whose text equals clickablePart does anything: it parses the link string into a
     * Uri and asks for the web view bottom sheet for this person.
     */
    private val clickifyListener = SpannableTextView.ClickifyListener { _, _, text ->
        when (text) {
            clickablePart -> {
                moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionView("open_bottom_sheet")
                        .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(clickablePartLink))
                        .forPerson(uri)
                        .on("web_view").build()
                )
            }
        }
    }

    /**
     * The ids 0 and 1 must match the branches in MarketingButtonClickListener.
     */
    init {
        continueBtn.setOnClickListener(MarketingButtonClickListener(0, this))
        optOutOfInsuranceProvider.setOnClickListener(MarketingButtonClickListener(1, this))
    }

    /**
     * Inflates one benefit row, sets its icon and text, and appends it to benefitsLayout; a null
     * colorRes leaves the icon in its own colours.
     */
    private fun addRowItem(pharmacyPartnerMarketingItem: PharmacyPartnerMarketingItem, colorRes: Int?) {
        val child = context.inflate(
            R.layout.list_item_pharmacy_partner_marketing_benefits
        ) as LinearLayout
        val icon = child.findViewById<ImageView>(R.id.list_item_pharmacy_partner_marketing_benefit_icon)
        val text = child.findViewById<TextView>(R.id.list_item_pharmacy_partner_marketing_benefit_text)

        icon.setImageResource(pharmacyPartnerMarketingItem.iconRes)
        colorRes?.let { icon.setColorFilter(context.getCompatColor(it)) }
        text.setText(pharmacyPartnerMarketingItem.stringRes)

        benefitsLayout.addView(child)
    }

    /**
     * Only PageDetailsLoaded is handled here; other states pass through without changing the
     * views.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is MarketingViewState.PageDetailsLoaded -> {
                with(state) {
                    with(pageDetails) {
                        applyLogo(logo, this.bannerVectorId, this.bannerImageId)
                        if (pageDetails is HumanaMarketingPageDetails) {
                            this.brandingColour?.let {
                                // SRC_ATOP paints the branding colour over the logo's opaque
                                // pixels, and this only happens when brandingColour is not null.
                                logo.setColorFilter(context.getCompatColor(it), PorterDuff.Mode.SRC_ATOP)
                            }
                        }
                        continueBtn.text = this.buttonYes
                        optOutOfInsuranceProvider.applyText(this.buttonNo)
                        // Clearing the rows first keeps a repeated PageDetailsLoaded from stacking
                        // a second copy of the benefits.
                        benefitsLayout.removeAllViews()
                        // The qualifier is needed because inside with(pageDetails) the bare names
                        // title and description refer to the page details' own properties.
                        this@PharmacyMarketingDelegate.description.text = this.description
                        this@PharmacyMarketingDelegate.title.text = this.title
                        // The page's branding colour wins over each item's own tint. For example,
                        // with brandingColour null and an item tint set, that item uses its tint;
                        // with both null it is left untinted.
                        this.benefits.forEach { item ->
                            addRowItem(item, this.brandingColour ?: item.optionalTint)
                        }
                        disclaimer.applyText(this.disclaimerText)
                        // The clickable disclaimer phrase, coloured with the theme's primary
                        // colour, is only set up for HumanaMarketingPageDetails and after the
                        // disclaimer text has been applied.
                        if (pageDetails is HumanaMarketingPageDetails) {
                            disclaimer.clickify(CareDroidTheme.getInstance().primaryColor, clickifyListener, clickablePart)
                        }
                    }
                }
            }
        }
    }
}
