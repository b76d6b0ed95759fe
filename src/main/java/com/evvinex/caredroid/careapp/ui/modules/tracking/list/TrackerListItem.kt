/*
 * Provides the recycler item that shows a tracker chart inside a card. The view holder inflates
 * the chart layout into the card's custom content root when it is constructed. It creates its
 * chart delegate only once the adapter provides extras. On each bind it reads the card config's
 * embedded content state and renders it only for a ChartDataReady that has enough entries.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import android.view.View
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.px
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewDelegate
import com.talmetec.amalia.core.ViewState

internal class TrackerListItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    override fun createViewHolder(itemView: View): TrackerItemViewHolder {
        return TrackerItemViewHolder(itemView, cardConfig)
    }

    class TrackerItemViewHolder(view: View,
                                cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        val rootView: View

        /**
         * Assigned in onExtrasProvided, so bindCustomContent must not run before that or the
         * lateinit access throws.
         */
        lateinit var graphDelegate: TrackerChartViewDelegate

        init {
            this.rootView = view.context.inflate(R.layout.include_tracker_chart, cardViewItem.customContentRoot, true, false)
            // Gives the content area a fixed height through the px extension, so the chart does
            // not size the card.
            cardViewItem.customContentRoot.layoutParams.height = 120.px

            // Disable item click
            cardViewItem.customContentRoot.setOnClickListener(null)
        }

        override fun onExtrasProvided() {
            // Built here rather than in init because it needs the adapter's lifecycleOwner, which
            // is only usable once extras arrive.
            graphDelegate = TrackerChartViewDelegate(adapter.lifecycleOwner, rootView)
        }

        override fun bindCustomContent() {
            val embeddedContentState: ViewState = cardViewItem.cardConfig.embeddedContent.state
            // Any other state leaves the visibility and chart as they were on this holder.
            if (embeddedContentState is TrackerItemViewState.ChartDataReady) {
                // Hides the whole content root when entries are too few, so the chart is only
                // rendered while it is visible.
                cardViewItem.customContentRoot.applyVisibility(embeddedContentState.hasEnoughEntries)
                if (embeddedContentState.hasEnoughEntries) {
                    graphDelegate.renderViewState(cardViewItem.cardConfig.embeddedContent.state)
                }
            }
        }
    }
}
