/*
 * Builds a grey dashboard card that asks a person to come back to the calendar module, together
 * with the data a ModulePromoter exposes: analytics labels, a modal deep-link URI to "calendar", a
 * cached card and three staleness windows. The card property calls build() on first read and
 * caches the result. The two suspend queries ignore refill reminders. One reports whether any
 * calendar event exists, and the other returns the updatedAt string of the most recent event.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasCalendarEventsExcludingRefillReminders
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentCalendarEventExcludingRefillReminders
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import org.joda.time.Period
import app.util.SharedHelpers
import unnamed.StaleCalendarPromotionButtons

class StaleCalendarPromoter(override val context: Context,
                            override val cardOwnerId: String,
                            override val person: Person,
                            override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    /**
     * This must stay declared above moduleUri, which reads analyticsProvider.source during
     * construction, because initializers run in declaration order.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Calendar",
            "Reengagement",
            "Calendar reminder",
            "Dashboard")

    /**
     * Built once at construction for this person's localId, with the analytics source attached and
     * no extra arguments.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("calendar")
            .build()

    /**
     * The first read of card runs build() and caches the config, while direct calls to build()
     * create a new config each time.
     */
    private val cardDelegate = lazy { build() }
    override val card: CardConfig by cardDelegate

    /**
     * The windows are in ascending order, and toStandardDuration treats each week as seven 24-hour
     * days, so 4 weeks becomes 28 × 86,400,000 = 2,419,200,000 ms.
     */
    override val staleConsiderationWindows = arrayOf(
            Period.weeks(4).toStandardDuration(),
            Period.weeks(8).toStandardDuration(),
            Period.weeks(12).toStandardDuration()
    )

    override fun build(): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            // A constant, so every instance of this promoter produces the same auxiliary id for a
            // given owner.
            auxiliaryId = "STALE_USAGE_PROMOTION_CALENDAR"
            type = CardType.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_calendar_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_calendar_headline)
            body = context.getString(R.string.card_stale_use_promotion_calendar_body)
            icon {
                // Inside the icon block, this is the icon builder that the helper fills with the
                // calendar drawable and colour ids.
                SharedHelpers.setCardIconIds(R.drawable.icon_calendar, this, R.color.colorPrimary)
            }
            // The button kind is selected by the first argument.
            button(StaleCalendarPromotionButtons(0, this@StaleCalendarPromoter))
            // Both buttons take the promoter through a qualified this, because a plain this inside
            // the cardConfig block refers to the builder.
            button(StaleCalendarPromotionButtons(1, this@StaleCalendarPromoter))
        }
    }

    /**
     * A person whose only calendar events are refill reminders counts as not engaged.
     */
    override suspend fun hasEngagedWithModule(): Boolean {
        return hasCalendarEventsExcludingRefillReminders(person)
    }

    /**
     * Returns null when no event qualifies, through the safe call. The result is the event's
     * updatedAt string, passed on unparsed, so editing an old event makes it the latest timestamp.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        return mostRecentCalendarEventExcludingRefillReminders(person)?.updatedAt
    }
}
