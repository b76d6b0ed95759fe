/*
 * Describes a first-use promotion card for one person's calendar module. The card's text, grey
 * style, icon and two buttons are produced by build, which the lazy card property runs once on
 * first read. moduleUri opens the calendar module as a modal view for this person and carries the
 * analytics source. Engagement counts only calendar events that are not refill reminders.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasCalendarEventsExcludingRefillReminders
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import unnamed.FirstUseCalendarButtons

class CalendarPromoter(
    override val context: Context,
    override val cardOwnerId: String,
    override val person: Person,
    override val sharedPrefs: ModulePromoterPrefs
): ModulePromoter {

    /**
     * moduleUri reads this provider's source, so this property must stay declared above it,
     * because initialisers run in declaration order.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider("Calendar", "First use", "Calendar promotion", "Dashboard")

    /**
     * Built eagerly during construction, so person.localId is read once, at that point.
     */
    override val moduleUri: Uri = ModuleUri
        .performActionView()
        .modal()
        .withSource(analyticsProvider.source)
        .forPerson(person.localId)
        .on("calendar")
        .build()

    /**
     * The first read calls build and caches the result; calling build directly produces a fresh
     * config each time.
     */
    override val card: CardConfig by lazy { build() }

    override fun build(): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "FIRST_USE_PROMOTION_CALENDAR"
            type = CardType.Grey

            setSubheading(context.getString(R.string.card_first_use_promotion_calendar_subheading))
            setHeadline(context.getString(R.string.card_first_use_promotion_calendar_headline))
            setBody(context.getString(R.string.card_first_use_promotion_calendar_body))

            icon {
                // Inside this block, this is the icon builder's receiver, which is handed to the
                // helper along with the drawable and colour ids.
                SharedHelpers.setCardIconIds(R.drawable.icon_calendar, this, R.color.colorPrimary)
            }
            // The indices 0 and 1 pick the two buttons. The label this@CalendarPromoter is needed
            // because a plain this inside the builder lambda means the builder.
            button(FirstUseCalendarButtons(0, this@CalendarPromoter))
            button(FirstUseCalendarButtons(1, this@CalendarPromoter))
        }
    }

    override suspend fun hasEngagedWithModule(): Boolean {
        // A person whose only events are refill reminders counts as not engaged.
        return hasCalendarEventsExcludingRefillReminders(person)
    }
}
