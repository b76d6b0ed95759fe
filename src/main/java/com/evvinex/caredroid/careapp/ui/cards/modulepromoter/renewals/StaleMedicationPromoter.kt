/*
 * Mirrors StaleJournalPromoter for medications. It reports whether the person has any medications
 * and when the most recent one was last updated, and it offers the same three staleness windows.
 * It builds a grey card with two buttons that links to a modal view of the "medications" module.
 * The URI is fixed when the object is constructed, from the analytics provider's source, while the
 * card is built lazily once per instance.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasMedications
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentMedication
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import unnamed.StaleMedicationsButtons
import org.joda.time.Duration
import org.joda.time.Period

class StaleMedicationPromoter(override val context: Context,
                              override val cardOwnerId: String,
                              override val person: Person,
                              override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    override val analyticsProvider: CardConfigAnalyticsProvider =
            CardConfigAnalyticsProvider("Medication", "Reengagement", "Medication update", "Dashboard")

    /**
     * This depends on analyticsProvider being initialised first; properties initialise top to
     * bottom, so swapping the two declarations would read it before it is assigned.
     */
    override val moduleUri: Uri =
            ModuleUri.performActionView().modal().withSource(analyticsProvider.source).forPerson(person.localId).on("medications").build()

    /**
     * Access to card caches the first result, whereas build() creates a new config on every call.
     */
    override val card: CardConfig by lazy { build() }


    /**
     * These are windows of 2, 4 and 6 weeks; as standard durations the last is 42 × 86,400,000 =
     * 3,628,800,000 ms.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
            Period.weeks(2).toStandardDuration(),
            Period.weeks(4).toStandardDuration(),
            Period.weeks(6).toStandardDuration()
    )

    override suspend fun hasEngagedWithModule() = hasMedications(person)

    /**
     * This takes updateAt rather than a creation time, and yields null when mostRecentMedication
     * returns null.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp() = mostRecentMedication(person)?.updateAt

    override fun build(): CardConfig = cardConfig {
        setOwnerId(cardOwnerId)
        // The auxiliary id is a fixed string, so every card from this promoter carries the same
        // auxiliary id whatever the person.
        setAuxiliaryId("STALE_USAGE_PROMOTION_MEDICATIONS")
        setType(CardType.Grey)

        setSubheading(context.getString(R.string.card_stale_use_promotion_medications_subheading))
        setHeadline(context.getString(R.string.card_stale_use_promotion_medications_headline))
        setBody(context.getString(R.string.card_stale_use_promotion_medications_body))
        icon { SharedHelpers.setCardIconIds(R.drawable.icon_pharmacy, this, R.color.colorPrimary) }

        // Indices 0 and 1 pick the two buttons, and each is built with this promoter instance.
        button(StaleMedicationsButtons(0, this@StaleMedicationPromoter))
        button(StaleMedicationsButtons(1, this@StaleMedicationPromoter))

        // No dismissable!
    }
}
