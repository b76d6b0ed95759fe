/*
 * Supplies the fixed content of the EvviNex pharmacy partner marketing page through the
 * MarketingPageDetails contract. The title, description and get-started label are resolved from
 * the given Context once, at construction. Nothing depends on the user, so instances built from
 * the same resources carry the same text and the same three benefits.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details

import android.content.Context

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.PharmacyPartnerMarketingItem

class EvviNexMarketingPageDetails(context: Context) : MarketingPageDetails {
    override val title: String = context.getString(R.string.module_pharmacy_partner_marketing_title_cz)
    override val description: String = context.getString(R.string.module_pharmacy_partner_marketing_description_cz)

    /**
     * The second and third items pass a colour resource as a third argument, and the first leaves
     * it out.
     */
    override val benefits: List<PharmacyPartnerMarketingItem> = listOf(
        PharmacyPartnerMarketingItem(
            R.string.module_pharmacy_partner_marketing_cz_list_item_1,
            R.drawable.flow_delivery_truck
        ),
        PharmacyPartnerMarketingItem(
            R.string.module_pharmacy_partner_marketing_cz_list_item_2,
            R.drawable.icon_pharmacy,
            R.color.cz_rhubarb_500
        ),
        PharmacyPartnerMarketingItem(
            R.string.module_pharmacy_partner_marketing_cz_list_item_3,
            R.drawable.ic_flow_humana_money,
            R.color.cz_green_500
        )
    )

    /**
     * Uses the same string resource as SamsMarketingPageDetails.buttonYes.
     */
    override val buttonYes: String = context.getString(R.string.module_pharmacy_partner_marketing_sams_button_get_started)

    // This page has no branding colour, "not now" button or disclaimer
    override val brandingColour: Nothing? = null
    override val buttonNo: Nothing? = null
    override val disclaimerText: Nothing? = null

    /**
     * Overrides the interface's null default, while bannerVectorId stays null.
     */
    override val bannerImageId: Int?
        get() = R.drawable.marketing_hero_evvinex_pharmacy
}
