/*
 * Builds a grey dashboard card that nudges a person back to uploading files, and supplies the
 * engagement data a ModulePromoter needs to judge staleness. The card is assembled from string
 * resources and two buttons only when card is first read. moduleUri opens the files module modally
 * for this person, tagged with the analytics source. Whether the person has engaged, and when they
 * last did, both come from the person's own file uploads.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasFileUploads
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentFileUpload
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import org.joda.time.Duration
import org.joda.time.Period
import app.util.SharedHelpers
import unnamed.StaleFilesButtons

class StaleFileUploadsPromoter(override val context: Context,
                               override val cardOwnerId: String,
                               override val person: Person,
                               override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    override fun build(): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            // This is a constant, so every card this class builds carries the same auxiliary id
            // whatever the owner or person.
            auxiliaryId = "STALE_USAGE_PROMOTION_FILES"
            type = CardType.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_files_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_files_headline)
            body = context.getString(R.string.card_stale_use_promotion_files_body)
            icon { SharedHelpers.setCardIconIds(R.drawable.icon_camera, this, R.color.colorPrimary) }
            button(StaleFilesButtons(0, this@StaleFileUploadsPromoter))
            button(StaleFilesButtons(1, this@StaleFileUploadsPromoter))
        }
    }

    /**
     * This is lazy, so build() and its getString calls run once, on the first read of card, and
     * later reads reuse that CardConfig.
     */
    override val card by lazy { build() }

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Upload",
            "Reengagement",
            "Upload reminder",
            "Dashboard"
    )
    /**
     * This must stay below analyticsProvider, because property initializers run in declaration
     * order. Moved above it, this line would read source before analyticsProvider is set.
     */
    override val moduleUri: Uri = ModuleUri.performActionView().modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("files")
            .build()


    // If the user hasn't engaged with the module in the past:
    // - 3 weeks
    // - 6 weeks
    // - 9 weeks
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
            Period.weeks(3).toStandardDuration(),
            Period.weeks(6).toStandardDuration(),
            Period.weeks(9).toStandardDuration()
    )

    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasFileUploads()
    }

    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        // This is null when mostRecentFileUpload returns null, such as for a person with no
        // uploads. Otherwise it is that upload's updatedAt string as stored.
        return person.mostRecentFileUpload()?.updatedAt
    }
}
