/*
 * Describes the content a pharmacy partner marketing page exposes. Both banner ids default to null
 * unless an implementer overrides them.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details

import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.PharmacyPartnerMarketingItem

interface MarketingPageDetails {
    val title: String?
    val description: String
    val buttonYes: String
    val buttonNo: String?
    val brandingColour: Int?
    val benefits: List<PharmacyPartnerMarketingItem>
    val bannerImageId: Int?
        get() = null
    val bannerVectorId: Int?
        get() = null
    val disclaimerText: String?
}
