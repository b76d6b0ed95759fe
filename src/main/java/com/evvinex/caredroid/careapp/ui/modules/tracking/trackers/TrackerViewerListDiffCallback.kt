/*
 * Lets the list diff decide which rows are the same sample, matched by sample id, and whether a
 * row needs redrawing, by comparing the samples, their measurement counts and each measurement
 * value by position. It returns no change payload, so a changed row is rebound in full.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class TrackerViewerListDiffCallback : DiffCallback<TrackerViewerListItem> {
    override fun areItemsTheSame(oldItem: TrackerViewerListItem?, newItem: TrackerViewerListItem?): Boolean {
        // Rows without a sample have a null id, so two such rows count as the same item.
        val oldId = oldItem?.sample?.id
        val newId = newItem?.sample?.id

        return oldId == newId
    }

    override fun areContentsTheSame(oldItem: TrackerViewerListItem?, newItem: TrackerViewerListItem?): Boolean {
        val oldSample = oldItem?.sample
        val newSample = newItem?.sample

        // A missing old sample counts as unchanged, whatever the new row holds.
        oldSample ?: return true

        // Sample equality or a different number of measurements settles it before the values are
        // compared.
        if (oldSample != newSample || oldSample.measurements?.size != newSample?.measurements?.size) {
            return false
        }

        // Compare the measurement values position by position
        oldSample.measurements?.forEachIndexed { index, measurement ->
            if (oldSample.id == newSample?.id) {
                val value = newSample?.measurements?.getOrNull(index)?.value

                // For example, [5, 7] against [5, 8] differs at index 1 and returns false.
                if (value != measurement.value) {
                    return false
                }
            }
        }

        return true
    }

    override fun getChangePayload(oldItem: TrackerViewerListItem?, oldItemPosition: Int, newItem: TrackerViewerListItem?, newItemPosition: Int): Any? {
        // No payload, so the adapter rebinds a changed row completely.
        return null
    }
}
