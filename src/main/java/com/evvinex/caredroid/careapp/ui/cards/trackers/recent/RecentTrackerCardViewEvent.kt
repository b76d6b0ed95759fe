/*
 * Defines the events the recent-trackers view delegate pushes; a row click carries its
 * RecentTrackerItem to the presenter.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import com.talmetec.amalia.core.ViewEvent

sealed class RecentTrackerCardViewEvent : ViewEvent {
    class TrackerItemClicked(
            val trackerItem: RecentTrackerCardPresenter.RecentTrackerItem)
        : RecentTrackerCardViewEvent()
}
