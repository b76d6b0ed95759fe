/*
 * Builds a first-use dashboard card that promotes the file uploads module for one person, as a
 * ModulePromoter. When the object is constructed it fixes the analytics labels and a modal URI
 * aimed at that person's "files" target, tagged with the analytics source. The card is put
 * together from string, drawable and color resources the first time card is read. Engagement is a
 * suspending check on whether the person already has file uploads.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasFileUploads
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

import app.util.SharedHelpers
import unnamed.FirstUseFilesButtons

class FileUploadsPromoter(
        override val context: Context,
        override val cardOwnerId: String,
        override val person: Person,
        override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Upload",
            "First use",
            "Upload promotion",
            "Dashboard"
    )

    /**
     * This must stay below analyticsProvider, because Kotlin runs property initializers in
     * declaration order; if the two were swapped, analyticsProvider.source would be read before
     * that field is set.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("files").build()

    /**
     * The card is built on the first read and then cached, so its strings come from the context at
     * that moment; calling build() directly makes a new config on every call.
     */
    override val card: CardConfig by lazy { build() }

    override fun build(): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = AUXILIARY_ID
            type = CardType.Grey
            subheading = context.getString(R.string.card_first_use_promotion_files_subheading)
            headline = context.getString(R.string.card_first_use_promotion_files_headline)
            body = context.getString(R.string.card_first_use_promotion_files_body)
            icon {
                SharedHelpers.setCardIconIds(R.drawable.icon_add_photo, this, R.color.colorPrimary)
            }
            // Two buttons are added, each given its index (0, then 1) and this promoter, in that
            // order.
            button(FirstUseFilesButtons(0, this@FileUploadsPromoter))
            button(FirstUseFilesButtons(1, this@FileUploadsPromoter))
        }
    }

    override suspend fun hasEngagedWithModule(): Boolean = person.hasFileUploads()

    companion object {
        private const val AUXILIARY_ID = "FIRST_USE_PROMOTION_FILES"
    }
}
