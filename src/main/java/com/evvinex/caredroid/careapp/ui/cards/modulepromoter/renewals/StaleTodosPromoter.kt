/*
 * Builds a grey dashboard card that nudges a person back toward to-dos, and answers the engagement
 * questions a ModulePromoter asks before showing it. Engagement comes from the person's to-dos:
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasTodos
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentTodo
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import app.util.SharedHelpers
import unnamed.StaleTodosPromotionButtons

import org.joda.time.Duration
import org.joda.time.Period

class StaleTodosPromoter(override val context: Context,
                         override val cardOwnerId: String,
                         override val person: Person,
                         override val sharedPrefs: ModulePromoterPrefs
): ModulePromoter {

    /**
     * Must stay above moduleUri, since property initializers run top to bottom and moduleUri reads
     * analyticsProvider.source.
     */
    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider("To-do", "Reengagement", "To-do reminder", "Dashboard")

    /**
     * Fixed at construction from person.localId, targeting the to-dos module as a modal action
     * view.
     */
    override val moduleUri: Uri = ModuleUri.performActionView().modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("to-dos")
            .build()

    /**
     * Placing this after moduleUri is harmless because lazy defers build() until first read, when
     * every other property is already set.
     */
    override val card: CardConfig by lazy { build() }

    /**
     * Two, four and six weeks as standard durations, each week counted as seven 24-hour days, so 6
     * weeks is 3,628,800,000 ms.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(Period.weeks(2).toStandardDuration(),
                                                                      Period.weeks(4).toStandardDuration(),
                                                                      Period.weeks(6).toStandardDuration())

    override fun build(): CardConfig {

        return cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "STALE_USAGE_PROMOTION_TODOS"
            type = CardType.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_todos_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_todos_headline)
            body = context.getString(R.string.card_stale_use_promotion_todos_body)
            icon {
                SharedHelpers.setCardIconIds(R.drawable.icon_todo, this, R.color.colorPrimary)
            }
            // this@StaleTodosPromoter names the promoter, not the builder block's receiver; the
            // two buttons get indexes 0 and 1.
            button(StaleTodosPromotionButtons(0, this@StaleTodosPromoter))
            button(StaleTodosPromotionButtons(1, this@StaleTodosPromoter))
        }
    }

    override suspend fun hasEngagedWithModule(): Boolean {

        return person.hasTodos()
    }

    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {

        // Null when the person has no to-do; the updatedAt string is passed back unparsed.
        return person.mostRecentTodo()?.updatedAt
    }
}
