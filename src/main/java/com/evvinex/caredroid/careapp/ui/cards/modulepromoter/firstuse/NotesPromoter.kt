/*
 * Builds a first-use promotion card for a person's notes module and checks engagement through
 * hasNotes. The analytics provider's source goes into the module URI, which is fixed at
 * construction. The card config is built on the first read of card and then cached. Its building
 * block sets the owner, ids, text, icon and two buttons that keep a reference to this promoter.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasNotes
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import unnamed.FirstUseNotesPromotionButtons

class NotesPromoter(override val context: Context,
                    override val cardOwnerId: String,
                    override val person: Person,
                    override val sharedPrefs: ModulePromoterPrefs) :
        ModulePromoter {

    /**
     * Must stay declared before moduleUri, because properties initialize in order and moduleUri
     * reads this provider's source.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider("Note", "First use", "Note promotion", "Dashboard")

    /**
     * Computed once with the person's localId at construction and opens the "notes" module
     * modally.
     */
    override val moduleUri: Uri = ModuleUri.performActionView().modal().withSource(analyticsProvider.source).forPerson(person.localId).on("notes").build()

    /**
     * Built on first access only; later reads return the same config.
     */
    override val card by lazy { build() }

    // The card is built in an object rather than a lambda; the buttons receive this promoter.
    override fun build() = cardConfig(object : (CardBuilder) -> Unit {
        override fun invoke(builder: CardBuilder) {
            builder.setOwnerId(cardOwnerId)
            // Distinct from the journal promoter's id, which separates the two cards for the same
            // owner.
            builder.setAuxiliaryId("FIRST_USE_PROMOTION_NOTES")
            builder.setType(CardType.Grey)
            builder.setSubheading(context.getString(R.string.card_first_use_promotion_notes_subheading))
            builder.setHeadline(context.getString(R.string.card_first_use_promotion_notes_headline))
            builder.setBody(context.getString(R.string.card_first_use_promotion_notes_body))

            builder.icon {
                // Here this refers to the icon block's receiver.
                SharedHelpers.setCardIconIds(R.drawable.icon_notes, this, R.color.colorPrimary)
            }
            // Indices 0 and 1 pick the two buttons; each receives this promoter, not the
            // CardBuilder argument.
            builder.button(FirstUseNotesPromotionButtons(0, this@NotesPromoter))
            // The label is required because a bare this would refer to the anonymous function
            // object, not the promoter.
            builder.button(FirstUseNotesPromotionButtons(1, this@NotesPromoter))
        }
    })

    /**
     * Suspending call; the result is exactly what hasNotes returns for this person.
     */
    override suspend fun hasEngagedWithModule() = hasNotes(person)
}
