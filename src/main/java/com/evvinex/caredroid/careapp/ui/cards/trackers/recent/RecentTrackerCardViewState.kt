/*
 * Defines the state a recent-tracker card renders; RenderCard carries the tracker items to show.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import com.evvinex.caredroid.careapp.ui.cards.trackers.recent.RecentTrackerCardPresenter.RecentTrackerItem
import com.talmetec.amalia.core.ViewState

sealed class RecentTrackerCardViewState : ViewState {
    class RenderCard(val trackerItems: List<RecentTrackerItem>) : RecentTrackerCardViewState()
}
