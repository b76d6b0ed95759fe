/*
 * Declares a stateless singleton that can be passed around as a marker event value.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recommended

object RecommendedTrackerCardDismissEvent
