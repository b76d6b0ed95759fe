/*
 * Builds the custom content of the recent-trackers card: the init block inflates a container
 * layout into rootView, and each RenderCard state rebuilds that container with one row per tracker
 * item. A row shows the tracker's name, its icon, and the first measurement its info provider
 * reports for the item's sample. Clicking a row pushes a TrackerItemClicked event that carries the
 * item, which the presenter's onViewEvent turns into a viewer action.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

class RecentTrackerCardCustomViewDelegate(lifecycleOwner: LifecycleOwner, rootView: ViewGroup)
    : BaseViewDelegate(lifecycleOwner, rootView) {

    init {
        // This must run before the property initializers below, because Kotlin runs init blocks
        // and initializers in declaration order and the container lookup needs the inflated
        // layout.
        View.inflate(context, R.layout.card_recent_trackers_custom_content, rootView)
    }

    private val container = findViewById<LinearLayout>(R.id.card_recent_trackers_custom_content_container)
    private val inflater: LayoutInflater = CareDroidTheme.from(context)

    private fun getTrackerItemView(trackerItem: RecentTrackerCardPresenter.RecentTrackerItem): View {
        // Passing container as the parent with attachToRoot false gives the row the container's
        // layout params; updateView attaches it.
        val view = inflater.inflate(R.layout.list_item_recent_tracker, container, false)
        val rootView = view.findViewById<ViewGroup>(R.id.list_item_recent_tracker_root)
        val trackerNameTextView = view.findViewById<TextView>(R.id.list_item_recent_tracker_name)
        val trackerIcon = view.findViewById<ImageView>(R.id.list_item_recent_tracker_icon)
        val trackerKeyTextView = view.findViewById<TextView>(R.id.list_item_recent_tracker_value)
        val trackerValue = view.findViewById<TextView>(R.id.list_item_recent_tracker_unit)

        // Tracker Name
        trackerNameTextView.setText(trackerItem.tracker.nameResId)
        // Tracker Icon
        trackerIcon.setBackgroundResource(trackerItem.tracker.iconResId)
        // Key value
        val infoProvider = trackerItem.tracker.infoProvider
        val measurementInfoList = infoProvider.getMeasurementInfo(context.resources, trackerItem.sample)
        // With no measurement info, the value and unit text views keep whatever their layout sets.
        if (measurementInfoList.isNotEmpty()) {
            // Only the first entry is shown. Its value goes into trackerKeyTextView and its unit
            // into trackerValue.
            val mainMeasurementInfo = measurementInfoList[0]
            trackerKeyTextView.text = mainMeasurementInfo.value
            trackerValue.text = mainMeasurementInfo.unit
        }

        // Listen user click
        rootView.setTag(R.id.list_item_value, trackerItem)
        rootView.setOnClickListener { pushEvent(RecentTrackerCardViewEvent.TrackerItemClicked(trackerItem)) }

        return view
    }

    private fun updateView(trackerItems: List<RecentTrackerCardPresenter.RecentTrackerItem>) {
        // Clearing first means a repeated render replaces the rows instead of appending
        // duplicates. An empty list leaves the container empty.
        container.removeAllViews()

        for (trackerItem in trackerItems) {
            container.addView(getTrackerItemView(trackerItem))
        }
    }

    /**
     * Any other state is ignored, so the rows on screen stay as they are.
     */
    override fun renderViewState(state: ViewState) {
        if (state is RecentTrackerCardViewState.RenderCard) {
            updateView(state.trackerItems)
        }
    }
}
