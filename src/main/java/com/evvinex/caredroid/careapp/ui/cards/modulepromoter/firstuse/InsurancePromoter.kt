/*
 * Builds a first-use dashboard card that promotes the insurance module for one person, following
 * the same ModulePromoter pattern as the file uploads promoter. At construction it sets the
 * analytics labels and a modal URI for that person's "insurance" target, carrying the analytics
 * source. The card config is made lazily from insurance string and icon resources and has two
 * indexed buttons. Engagement is measured by person.hasInsuranceCards(), which is a suspending
 * call.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse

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
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

import app.util.SharedHelpers
import unnamed.InsurancePromotionButtons

class InsurancePromoter(
        override val context: Context,
        override val cardOwnerId: String,
        override val person: Person,
        override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Insurance",
            "First use",
            "Insurance promotion",
            "Dashboard"
    )

    /**
     * This reads analyticsProvider.source, so it has to stay declared after analyticsProvider;
     * properties initialize top to bottom, and the field would not be set yet otherwise.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("insurance").build()

    /**
     * The card is built once, on the first access, and reused after that; build() itself returns a
     * new config each time it is called.
     */
    override val card: CardConfig by lazy { build() }

    override fun build(): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = AUXILIARY_ID
            type = CardType.Grey
            subheading = context.getString(R.string.card_first_use_promotion_insurance_subheading)
            headline = context.getString(R.string.card_first_use_promotion_insurance_headline)
            body = context.getString(R.string.card_first_use_promotion_insurance_body)
            icon {
                SharedHelpers.setCardIconIds(R.drawable.icon_insurance, this, R.color.colorPrimary)
            }
            // Index 0 and index 1 are each passed with this promoter, so the buttons can reach its
            // moduleUri and the other members.
            button(InsurancePromotionButtons(0, this@InsurancePromoter))
            button(InsurancePromotionButtons(1, this@InsurancePromoter))
        }
    }

    override suspend fun hasEngagedWithModule(): Boolean = person.hasInsuranceCards()

    companion object {
        // This is set as auxiliaryId next to cardOwnerId; it differs from the file uploads
        // promoter's value, which keeps the two cards for the same owner apart.
        private const val AUXILIARY_ID = "FIRST_USE_PROMOTION_INSURANCE"
    }
}
