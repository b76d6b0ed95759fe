/*
 * Sends widget-viewed and widget-tapped analytics events, each built from the four widget fields
 * plus a rank. An optional callback can add properties just before the event is tracked. The
 * fields are vars, so any change applies to the next event sent.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.analytics.Analytics

class CardConfigAnalyticsProvider(
    var widgetType: String,
    var widgetCategory: String,
    var widgetName: String,
    var source: String
) {

    companion object {
        /**
         * Fallback provider with every field set to "Unknown".
         */
        fun default(): CardConfigAnalyticsProvider =
            CardConfigAnalyticsProvider(
                "Unknown",
                "Unknown",
                "Unknown",
                "Unknown"
            )
    }

    fun trackCardConfigViewed(
        rank: Int,
        cardConfig: CardConfig,
        appendWidgetDetails: ((Analytics.Properties.WidgetProperties, CardConfig) -> Unit)? = null
    ) {
        // The rank arrives zero-based and is reported one-based: rank 0 becomes widgetRank 1.
        Analytics
            .builder()
            .widgetViewed()
            .widgetName(widgetName)
            .widgetType(widgetType)
            .widgetCategory(widgetCategory)
            .widgetRank(rank + 1)
            .source(source).apply {
                // Runs after the standard fields are set and before trackEvent, so the callback
                // can add to or overwrite them.
                appendWidgetDetails?.invoke(this, cardConfig)
            }
            .trackEvent()
    }

    fun trackCardConfigButtonClicked(
        rank: Int,
        event: CardViewItemEvent,
        appendWidgetDetails: ((Analytics.Properties.WidgetProperties, CardConfig) -> Unit)? = null
    ) {
        val primaryClicked = "Primary"
        val secondaryClicked = "Secondary"
        // ContentClicked counts as a primary tap; any other event type yields null and no event is
        // tracked.
        val target: String? = when (event) {
            is CardViewItemEvent.PrimaryButtonClicked, is CardViewItemEvent.ContentClicked -> primaryClicked
            is CardViewItemEvent.SecondaryButtonClicked -> secondaryClicked
            else -> null
        }
        target?.let {
            Analytics
                .builder()
                .widgetTapped()
                .action(target)
                .widgetName(widgetName)
                .widgetType(widgetType)
                .widgetCategory(widgetCategory)
                .widgetRank(rank + 1)
                .source(source)
                .apply {
                    // Card details come from the event's own cardConfig, not from a separate
                    // parameter.
                    appendWidgetDetails?.invoke(this, event.cardConfig)
                }
                .trackEvent()
        }
    }
}
