/*
 * Builds a grey re-engagement dashboard card that nudges a person back to trackers, and gives the
 * ModulePromoter contract the data it needs. That data is a URI opening the tracking action as a
 * modal, three staleness windows of two, four and six weeks, and whether and when the person last
 * logged a tracker sample. The card is built once, on first read of card. Both buttons get this
 * promoter along with an index of 0 or 1.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasTrackerDatapoints
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentSample
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import org.joda.time.Duration
import org.joda.time.Period
import unnamed.StaleTrackingButtons

class StaleTrackingPromoter(override val context: Context,
                            override val cardOwnerId: String,
                            override val person: Person,
                            override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    /**
     * The source value also goes into moduleUri below, so changing it changes the URI's source
     * too.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider("Tracking", "Reengagement", "Tracking reminder", "Dashboard")

    override val moduleUri: Uri = ModuleUri
            .performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("tracking")
            .build()

    /**
     * Lazy, so build() runs and reads the context strings only on the first read of card; later
     * reads return the same CardConfig.
     */
    override val card: CardConfig by lazy {
        build()
    }

    /**
     * Standard durations use fixed 24-hour days, so two weeks is 14 × 86,400,000 = 1,209,600,000
     * ms; the four- and six-week windows scale the same way.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
            Period.weeks(2).toStandardDuration(),
            Period.weeks(4).toStandardDuration(),
            Period.weeks(6).toStandardDuration()
    )

    override fun build(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        // A fixed id, so every card from this promoter for one owner carries the same auxiliary
        // id.
        auxiliaryId = "STALE_USAGE_PROMOTION_TRACKERS"
        type = CardType.Grey
        subheading = context.getString(R.string.card_stale_use_promotion_tracking_subheading)
        headline = context.getString(R.string.card_stale_use_promotion_tracking_headline)
        body = context.getString(R.string.card_stale_use_promotion_tracking_body)
        icon {
            // Applies the trackers drawable and the primary color to the card icon
            SharedHelpers.setCardIconIds(R.drawable.icon_nav_trackers, this, R.color.colorPrimary)
        }
        button(StaleTrackingButtons(0, this@StaleTrackingPromoter))
        button(StaleTrackingButtons(1, this@StaleTrackingPromoter))
    }

    override suspend fun hasEngagedWithModule(): Boolean {
        return hasTrackerDatapoints(person)
    }

    /**
     * Returns null when mostRecentSample finds none; otherwise it returns that sample's timestamp.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        return mostRecentSample(person)?.timestamp
    }

}
