/*
 * Builds a grey dashboard card reminding a person to revisit their insurance cards, alongside the
 * engagement data a ModulePromoter uses to judge staleness. The card is built lazily from string
 * resources with two buttons. moduleUri opens the insurance module modally for this person, with
 * the analytics source attached. Engagement is read from the person's insurance cards. A single
 * 365-day window is given, which toStandardDuration turns into 365 × 86,400,000 = 31,536,000,000
 * ms.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasInsuranceCards
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentInsuranceCard
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import org.joda.time.Duration
import org.joda.time.Period
import app.util.SharedHelpers
import unnamed.StaleInsurancePromotionButtons

class StaleInsurancePromoter(override val context: Context,
                             override val cardOwnerId: String,
                             override val person: Person,
                             override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    override fun build(): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            // This constant id is shared by every card this class builds, whatever the owner or
            // person.
            auxiliaryId = "STALE_USAGE_PROMOTION_INSURANCE"
            type = CardType.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_insurance_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_insurance_headline)
            body = context.getString(R.string.card_stale_use_promotion_insurance_body)
            icon { SharedHelpers.setCardIconIds(R.drawable.icon_insurance, this, R.color.colorPrimary) }
            button(StaleInsurancePromotionButtons(0, this@StaleInsurancePromoter))
            button(StaleInsurancePromotionButtons(1, this@StaleInsurancePromoter))

        }
    }

    /**
     * This is lazy, so build() runs on the first read of card, and string resources resolve then
     * rather than at construction.
     */
    override val card by lazy { build() }

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Insurance",
            "Reengagement",
            "Insurance reminder",
            "Dashboard"
    )
    /**
     * This relies on analyticsProvider being declared above it. Property initializers run in
     * order, so reversing them would read source before it is set.
     */
    override val moduleUri: Uri = ModuleUri.performActionView().modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("insurance")
            .build()

    // If the user hasn't engaged with the module in the past 365 days
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
            Period.days(365).toStandardDuration()
    )

    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasInsuranceCards()
    }

    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        // This is null when mostRecentInsuranceCard returns null, such as for a person with no
        // insurance cards. Otherwise it is that card's updatedAt string unchanged.
        return person.mostRecentInsuranceCard()?.updatedAt
    }
}
