/*
 * Builds a footer row for a FastAdapter list. createView makes a RangeTextView set to 30-day steps
 * going backward in time, and the nested ViewHolder copies the item's date and loading flag into
 * that view on every bind. Item identity comes from the date, and the view type comes from the
 * shared TYPE_ID.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.evvinex.caredroid.careapp.ui.view.RangeTextView
import com.mikepenz.fastadapter.items.AbstractItem
import org.joda.time.LocalDate

class TrackerViewerListFooterItem(val date: LocalDate, var loading: Boolean)
    : AbstractItem<TrackerViewerListFooterItem, TrackerViewerListFooterItem.ViewHolder>() {

    override fun createView(ctx: Context, parent: ViewGroup?): RangeTextView =
            RangeTextView.inflate(ctx).apply {
                setDaysPerIteration(30)
                setGoesForwardInTime(false)
                setDate(this@TrackerViewerListFooterItem.date)
            }

    /**
     * Uses start-of-day millis in the default time zone, so two footers with the same LocalDate
     * get the same identifier.
     */
    override fun getIdentifier(): Long = date.toDateTimeAtStartOfDay().millis
    /**
     * Never used for inflation, because createView builds the view directly.
     */
    override fun getLayoutRes(): Int = 0

    override fun getType(): Int = TYPE_ID

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    /**
     * Holder of [TrackerViewerListFooterItem].
     */
    class ViewHolder(view: View) : BaseFastAdapterViewHolder<TrackerViewerListFooterItem>(view) {
        // Date and loading are set again on each bind because rows are recycled; loading is a var,
        // so it can change between binds.
        override fun bindView(item: TrackerViewerListFooterItem, payloads: List<Any>) {
            with(itemView as RangeTextView) {
                setDate(item.date)
                setLoading(item.loading)
            }
        }
    }
}
