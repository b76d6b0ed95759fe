/*
 * Builds a grey dashboard card that nudges a person back toward notes, and answers the engagement
 * questions a ModulePromoter asks before showing it. Engagement comes from the person's notes:
 * whether any exist, and the updatedAt of the newest one. The card config is not made until card
 * is first read, and the two buttons on it are each handed this promoter instance.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasNotes
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentNote
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import unnamed.StaleUsePromotionNotesButtons

import org.joda.time.Duration
import org.joda.time.Period

class StaleNotesPromoter(override val context: Context,
                         override val cardOwnerId: String,
                         override val person: Person,
                         override val sharedPrefs: ModulePromoterPrefs
): ModulePromoter {

    /**
     * Evaluated once, on first access, by calling build(); every later read returns that same
     * config object.
     */
    override val card: CardConfig by lazy { build() }

    /**
     * Must stay above moduleUri: Kotlin runs property initializers in declaration order, and
     * moduleUri reads analyticsProvider.source while it is being built.
     */
    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider("Note", "Reengagement", "Note reminder", "Dashboard")

    /**
     * Built once at construction from person.localId, targeting the notes module as a modal action
     * view.
     */
    override val moduleUri: Uri = ModuleUri.performActionView().modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("notes")
            .build()

    /**
     * Two, four and six weeks, converted with toStandardDuration, which counts each week as
     * exactly seven 24-hour days, so 2 weeks is 1,209,600,000 ms.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(Period.weeks(2).toStandardDuration(),
                                                                         Period.weeks(4).toStandardDuration(),
                                                                         Period.weeks(6).toStandardDuration())

    override fun build(): CardConfig {

        return cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "STALE_USAGE_PROMOTION_NOTES"
            type = CardType.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_notes_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_notes_headline)
            body = context.getString(R.string.card_stale_use_promotion_notes_body)
            icon {
                SharedHelpers.setCardIconIds(R.drawable.icon_notes, this, R.color.colorPrimary)
            }
            // The qualified this passes the promoter rather than the receiver of the cardConfig
            // block; the two buttons differ only by index, 0 and 1.
            button(StaleUsePromotionNotesButtons(0, this@StaleNotesPromoter))
            button(StaleUsePromotionNotesButtons(1, this@StaleNotesPromoter))
        }
    }

    override suspend fun hasEngagedWithModule(): Boolean {

        return person.hasNotes()
    }

    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {

        // Null when the person has no note; otherwise the updatedAt string is returned as stored,
        // without parsing.
        return person.mostRecentNote()?.updatedAt
    }
}
