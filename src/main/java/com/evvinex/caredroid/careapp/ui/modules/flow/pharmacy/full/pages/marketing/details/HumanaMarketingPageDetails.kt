/*
 * Builds the Humana pharmacy partner marketing page for one Person, resolving every string from
 * the Context when it is constructed. The person's isSelfCareBeloved flag picks between self-care
 * and non-self-care wording for the first benefit, the description and the decline button. Unlike
 * the other pages, it sets a brand colour, a disclaimer and a vector banner instead of a banner
 * image.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details

import android.content.Context

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.PharmacyPartnerMarketingItem

class HumanaMarketingPageDetails(context: Context, person: Person) : MarketingPageDetails {
    override val title: String = context.getString(R.string.module_pharmacy_partner_marketing_title)
    override val description: String
    override val buttonYes: String
    override val buttonNo: String
    override val disclaimerText: String
    /**
     * This is a colour resource id, not a resolved colour value.
     */
    override val brandingColour: Int = R.color.humana_brand
    override val benefits: List<PharmacyPartnerMarketingItem>
    override val bannerVectorId: Int?
        get() = R.drawable.humana_logo_pharmacy_green

    init {
        // Example: for a person whose isSelfCareBeloved is false, the first benefit uses the
        // _non_selfcare list string, and the second and third items are unchanged.
        val listItemResId = if (person.isSelfCareBeloved) {
            R.string.module_pharmacy_partner_marketing_list_item_1
        } else {
            R.string.module_pharmacy_partner_marketing_list_item_1_non_selfcare
        }

        benefits = listOf(
            PharmacyPartnerMarketingItem(
                listItemResId,
                R.drawable.icon_profile
            ),
            PharmacyPartnerMarketingItem(R.string.module_pharmacy_partner_marketing_list_item_2, R.drawable.icon_insurance),
            PharmacyPartnerMarketingItem(R.string.module_pharmacy_partner_marketing_list_item_3, R.drawable.icon_pharmacy)
        )

        description =
            if (person.isSelfCareBeloved) {
                context.getString(R.string.module_pharmacy_partner_marketing_description)
            } else {
                // Only the non-self-care string gets a format argument, which is the contact's
                // bestFitName.
                context.getString(R.string.module_pharmacy_partner_marketing_description_non_selfcare, person.contact.bestFitName)
            }

        buttonYes = context.getString(R.string.module_pharmacy_partner_marketing_button_get_started)

        // Non-null here, unlike the Sams and EvviNex pages, so this page always offers a decline
        // button.
        buttonNo =
            if (person.isSelfCareBeloved) {
                context.getString(R.string.module_pharmacy_partner_marketing_button_not_now)
            } else {
                context.getString(R.string.module_pharmacy_partner_marketing_button_not_now_non_selfcare)
            }

        // The title, get-started label and disclaimer do not depend on the person.
        disclaimerText = context.getString(R.string.module_pharmacy_partner_marketing_disclaimer)
    }
}
