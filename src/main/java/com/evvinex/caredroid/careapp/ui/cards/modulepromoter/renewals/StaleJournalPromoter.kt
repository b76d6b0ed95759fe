/*
 * Builds a re-engagement dashboard card for a person's journal through the ModulePromoter
 * contract. It reports whether the person has journal entries and when the newest one was made,
 * and it offers three staleness windows. It also builds a grey card whose two buttons receive this
 * promoter. The modal journal URI is fixed when the object is constructed, from the analytics
 * provider's source, and the card is created lazily once per instance.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasJournalEntries
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentJournal
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import unnamed.StaleJournalPromotionButtons
import org.joda.time.Duration
import org.joda.time.Period

class StaleJournalPromoter(override val context: Context,
                           override val cardOwnerId: String,
                           override val person: Person,
                           override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    override val analyticsProvider: CardConfigAnalyticsProvider =
            CardConfigAnalyticsProvider("Journal", "Reengagement", "Journal reminder", "Dashboard")

    /**
     * This relies on analyticsProvider being declared above, because properties initialise in
     * declaration order; moving it below would read it before it is assigned.
     */
    override val moduleUri: Uri =
            ModuleUri.performActionView().modal().withSource(analyticsProvider.source).forPerson(person.localId).on("journal").build()

    /**
     * The card is built once, on first access; calling build() directly returns a new config each
     * time.
     */
    override val card: CardConfig by lazy { build() }


    /**
     * A standard duration counts a week as exactly seven 24-hour days, so the first window is 14 ×
     * 86,400,000 = 1,209,600,000 ms.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
            Period.weeks(2).toStandardDuration(),
            Period.weeks(4).toStandardDuration(),
            Period.weeks(6).toStandardDuration()
    )

    override suspend fun hasEngagedWithModule() = hasJournalEntries(person)

    /**
     * This is null when mostRecentJournal finds nothing, because the safe call short-circuits.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp() = mostRecentJournal(person)?.timeStamp

    override fun build(): CardConfig = cardConfig {
        setOwnerId(cardOwnerId)
        setAuxiliaryId("STALE_USAGE_PROMOTION_JOURNAL")
        setType(CardType.Grey)

        setSubheading(context.getString(R.string.card_stale_use_promotion_journal_subheading))
        setHeadline(context.getString(R.string.card_stale_use_promotion_journal_headline))
        setBody(context.getString(R.string.card_stale_use_promotion_journal_body))
        icon { SharedHelpers.setCardIconIds(R.drawable.icon_journal, this, R.color.colorPrimary) }

        // There are two buttons, with indices 0 and 1, and each is given this promoter instance.
        button(StaleJournalPromotionButtons(0, this@StaleJournalPromoter))
        button(StaleJournalPromotionButtons(1, this@StaleJournalPromoter))

        // No dismissable!
    }

}
