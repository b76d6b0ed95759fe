/*
 * Turns one Sample into a list row. createView inflates the sample layout through CareDroidTheme,
 * and bindView fills in the time, measurements and notes using the info provider of the sample's
 * tracker. Each row is identified by the sample's localId.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.mikepenz.fastadapter.items.AbstractItem

class TrackerViewerListItem(val sample: Sample)
    : AbstractItem<TrackerViewerListItem, TrackerViewerListItem.ViewHolder>() {

    /**
     * Uses a resource id as the view type, so every sample row shares one type.
     */
    override fun getType() = R.id.module_tracking_sample_measurements_root
    override fun getLayoutRes(): Int = 0
    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)
    override fun getIdentifier() = sample.localId

    override fun createView(ctx: Context, parent: ViewGroup?): View =
            CareDroidTheme.from(ctx).inflate(R.layout.list_item_tracking_sample, parent, false)

    /**
     * Holder of [TrackerViewerListItem]
     */
    class ViewHolder(view: View) : BaseFastAdapterViewHolder<TrackerViewerListItem>(view) {
        // Looked up once when the holder is created, not on each bind; bindView does not set it
        // up.
        val optionsButton: ImageButton = itemView.findViewById(R.id.module_tracking_sample_options)

        override fun bindView(item: TrackerViewerListItem, payloads: List<Any>) {
            // A new SampleView wrapper is made on every bind around the recycled itemView.
            val view = SampleView(itemView)

            val sample = item.sample
            sample.tracker.let {
                val infoProvider = it.infoProvider
                // The timestamp is shown only when the info provider does not disable it.
                view.setTime(sample.millis, !infoProvider.disableTimestamp())
                // Measurement text comes from the provider, using the row's resources for
                // formatting.
                view.setMeasurements(infoProvider.getMeasurementInfo(itemView.context.resources, sample))
                view.setNotes(sample.notes)
            }
        }
    }
}
