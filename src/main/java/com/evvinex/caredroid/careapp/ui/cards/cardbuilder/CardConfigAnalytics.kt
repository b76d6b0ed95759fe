/*
 * Forwards card-appearance and card-action callbacks to an optional provider, passing
 * appendToWidgetAnalytics as a hook for per-card widget properties; if the provider is null,
 * nothing is tracked.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.analytics.Analytics

interface CardConfigAnalytics {

    val analyticsProvider: CardConfigAnalyticsProvider?

    fun onCardConfigDidAppear(rank: Int, cardConfig: CardConfig) {
        analyticsProvider?.trackCardConfigViewed(rank, cardConfig, this::appendToWidgetAnalytics)
    }

    fun onCardConfigAction(rank: Int, event: CardViewItemEvent) {
        analyticsProvider?.trackCardConfigButtonClicked(
            rank,
            event,
            this::appendToWidgetAnalytics
        )
    }

    /**
     * Adds nothing by default; an override can set extra properties on each viewed or tapped event
     * before it is sent.
     */
    fun appendToWidgetAnalytics(
        widgetProperties: Analytics.Properties.WidgetProperties,
        cardConfig: CardConfig
    ) {
        // no-op
    }
}
