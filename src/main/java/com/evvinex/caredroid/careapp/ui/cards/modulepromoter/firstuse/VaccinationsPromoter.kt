/*
 * Builds a grey dashboard card that promotes recording vaccinations for one person, together with
 * the data a ModulePromoter exposes: analytics labels, a modal deep-link URI and an engagement
 * check. The URI opens the "medical_procedures" module for this person with a "type" string
 * argument of "Vaccination" and is tagged with the analytics source. The card property calls
 * build() on first read and caches the result. hasEngagedWithModule reports engagement only as
 * whether the person already has vaccinations.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasVaccinations
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import unnamed.FirstUseVaccinationsPromotionButtons

class VaccinationsPromoter(override val context: Context,
                           override val cardOwnerId: String,
                           override val person: Person,
                           override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    /**
     * This must stay declared above moduleUri, because initializers run in declaration order and
     * moduleUri reads analyticsProvider.source while it is being built.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Profile",
            "First use",
            "Vaccination promotion",
            "Dashboard")

    /**
     * Built once at construction from person.localId, so later reads return the same Uri object.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .withStringArgument("type", "Vaccination")
            .forPerson(person.localId)
            .on("medical_procedures")
            .build()

    /**
     * The first read of card runs build() and caches the config, while a direct call to build()
     * creates a new config each time.
     */
    private val cardDelegate = lazy { build() }
    override val card: CardConfig by cardDelegate

    override fun build(): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            // A constant, so every instance of this promoter produces the same auxiliary id for a
            // given owner.
            auxiliaryId = "FIRST_USE_PROMOTION_VACCINATIONS"
            type = CardType.Grey
            subheading = context.getString(R.string.card_first_use_promotion_vaccinations_subheading)
            headline = context.getString(R.string.card_first_use_promotion_vaccinations_headline)
            body = context.getString(R.string.card_first_use_promotion_vaccinations_body)
            icon {
                // Inside the icon block, this is the icon builder, which the helper fills with the
                // drawable and colour ids.
                SharedHelpers.setCardIconIds(R.drawable.icon_profile, this, R.color.colorPrimary)
            }
            // The button kind is selected by the first argument.
            button(FirstUseVaccinationsPromotionButtons(0, this@VaccinationsPromoter))
            // Both buttons take the promoter through a qualified this, because a plain this inside
            // the cardConfig block refers to the builder.
            button(FirstUseVaccinationsPromotionButtons(1, this@VaccinationsPromoter))
        }
    }

    /**
     * A person with any vaccination recorded counts as engaged, and no time window is applied to
     * that check.
     */
    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasVaccinations()
    }
}
