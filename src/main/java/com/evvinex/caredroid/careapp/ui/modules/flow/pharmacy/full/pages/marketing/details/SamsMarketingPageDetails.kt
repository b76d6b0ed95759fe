/*
 * Supplies the Sams pharmacy partner marketing page for one Person. The title, benefits and
 * get-started label are fixed, and only the description depends on the person. Strings are
 * resolved from the Context during construction, so the object holds plain text afterwards.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details

import android.content.Context

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.PharmacyPartnerMarketingItem

class SamsMarketingPageDetails(context: Context, person: Person) : MarketingPageDetails {
    override val title: String = context.getString(R.string.module_pharmacy_partner_marketing_title_sams)
    override val description: String
    override val buttonYes: String

    // This page has no branding colour, "not now" button or disclaimer
    override val brandingColour: Nothing? = null
    /**
     * Declaring these as Nothing? means the overrides can hold only null while still matching the
     * interface's nullable types.
     */
    override val buttonNo: Nothing? = null
    override val disclaimerText: Nothing? = null

    override val benefits: List<PharmacyPartnerMarketingItem> = listOf(
        PharmacyPartnerMarketingItem(
            R.string.module_pharmacy_partner_marketing_sams_list_item_1,
            R.drawable.ic_icon_delivery_colored
        ),
        PharmacyPartnerMarketingItem(
            R.string.module_pharmacy_partner_marketing_sams_list_item_2,
            R.drawable.ic_icon_savings_colored
        ),
        PharmacyPartnerMarketingItem(
            R.string.module_pharmacy_partner_marketing_sams_list_item_3,
            R.drawable.ic_icon_medications_colored
        )
    )

    init {
        // When isSelfCareBeloved is false, the non-self-care string is formatted with
        // person.contact.bestFitName. Otherwise, the plain Sams description is used.
        description = if (person.isSelfCareBeloved) {
            context.getString(R.string.module_pharmacy_partner_marketing_description_sams)
        } else {
            context.getString(R.string.module_pharmacy_partner_marketing_description_sams_non_selfcare, person.contact.bestFitName)
        }
        buttonYes = context.getString(R.string.module_pharmacy_partner_marketing_sams_button_get_started)
    }

    /**
     * Overrides the interface's null default, while bannerVectorId keeps returning null.
     */
    override val bannerImageId: Int?
        get() = R.drawable.sams_pharmacy_marketing_hero
}
