/*
 * Turns clicks on the chart item's reminders edit, target edit, add and share controls into list
 * view events pushed through the holder's chart delegate, each carrying the holder's module
 * callback. Index 0 sends EditTrackerReminders, 1 EditTrackerTarget, 2 AddSample and 3
 * ShareTracker; any other index does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.view.View

internal class ViewHolderActionClickListener(private val index: Int, private val holder: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        // holder is cast on every click, so a holder that is not a
        // TrackerViewerListChartItem.ViewHolder throws ClassCastException when indices 0 to 3 are
        // clicked.
        when (index) {
            0 -> (holder as TrackerViewerListChartItem.ViewHolder).chartDelegate.pushEvent(TrackerViewerListViewEvent.EditTrackerReminders((holder as TrackerViewerListChartItem.ViewHolder).moduleCallback))
            1 -> (holder as TrackerViewerListChartItem.ViewHolder).chartDelegate.pushEvent(TrackerViewerListViewEvent.EditTrackerTarget((holder as TrackerViewerListChartItem.ViewHolder).moduleCallback))
            2 -> (holder as TrackerViewerListChartItem.ViewHolder).chartDelegate.pushEvent(TrackerViewerListViewEvent.AddSample((holder as TrackerViewerListChartItem.ViewHolder).moduleCallback))
            3 -> (holder as TrackerViewerListChartItem.ViewHolder).chartDelegate.pushEvent(TrackerViewerListViewEvent.ShareTracker((holder as TrackerViewerListChartItem.ViewHolder).moduleCallback))
        }
    }

}
