/*
 * Builds a grey dashboard card that promotes the to-do module to one person and reports whether
 * that person already has to-dos. The module URI is fixed at construction from the analytics
 * source and the person's local id. The card is assembled by build only when card is first read,
 * and both buttons are handed this promoter.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasTodos
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import unnamed.TodosFirstUseButtons

class TodosPromoter(override val context: Context,
                    override val cardOwnerId: String,
                    override val person: Person,
                    override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    override val analyticsProvider = CardConfigAnalyticsProvider("To-do", "First use", "To-do promotion", "Dashboard")

    /**
     * Must stay below analyticsProvider, because initializers run in declaration order and this
     * one reads its source. Unlike the surgeries URI, it passes no type argument to the to-dos
     * action.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("to-dos")
            .build()

    /**
     * Lazily cached, so every read of card returns the same CardConfig, while a direct call to
     * build makes a new one.
     */
    override val card by lazy { build() }

    override fun build(): CardConfig = cardConfig(object : (CardBuilder) -> Unit {
        override fun invoke(builder: CardBuilder) {
            builder.setOwnerId(cardOwnerId)
            builder.setAuxiliaryId("FIRST_USE_PROMOTION_TODOS")
            builder.setType(CardType.Grey)
            builder.setSubheading(context.getString(R.string.card_first_use_promotion_todos_subheading))
            builder.setHeadline(context.getString(R.string.card_first_use_promotion_todos_headline))
            builder.setBody(context.getString(R.string.card_first_use_promotion_todos_body))
            // Passes the icon lambda's own receiver to the helper, between the drawable and colour
            // ids.
            builder.icon { SharedHelpers.setCardIconIds(R.drawable.icon_todo, this, R.color.colorPrimary) }
            // Both buttons share one action class, told apart by index, and receive this promoter
            builder.button(TodosFirstUseButtons(0, this@TodosPromoter))
            builder.button(TodosFirstUseButtons(1, this@TodosPromoter))
        }
    })

    /**
     * Evaluated on every call rather than stored with the promoter.
     */
    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasTodos()
    }
}
