/*
 * Groups tracker list rows under sticky month headers. Each sample row gets a header id built from
 * its sample's month and year, and the header view shows that month formatted with
 * DateUtils.MMMM_yyyy_FORMAT. Rows that are not TrackerViewerListItem get id -1 and no label.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseStickyHeaderAdapter
import com.evvinex.caredroid.careapp.utils.DateUtils

import org.joda.time.LocalDate

class TrackerViewerListStickyHeaderAdapter : BaseStickyHeaderAdapter() {

    /**
     * Builds the id by appending the year's digits to the month number, so month 3 gives "3"
     * followed by the year, parsed as a Long. Samples in the same month and year share an id and
     * so share one header.
     */
    override fun getHeaderId(position: Int): Long {
        var headerId = -1L
        val item = getItem(position)
        if (item is TrackerViewerListItem) {
            val localDate = LocalDate(item.sample.millis)
            val stringId = localDate.monthOfYear().get().toString() + localDate.year().get()
            headerId = stringId.toLong()
        }
        return headerId
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = CareDroidTheme.from(parent.context).inflate(R.layout.list_item_tracker_viewer_list_header, parent, false)
        return ViewHolder(view)
    }

    override fun onBindHeaderView(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item is TrackerViewerListItem) {
            val localDate = LocalDate(item.sample.millis)
            (holder as ViewHolder).textView.text = localDate.toString(DateUtils.MMMM_yyyy_FORMAT)
        }
    }

    class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.list_item_tracker_viewer_list_header_text)
    }
}
