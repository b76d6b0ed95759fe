/*
 * Inflates the card's custom layout into rootView and lists the bucket's medications in a
 * StaticListView through an AdherenceBucketMedicationsAdapter, with this delegate as the adapter's
 * listener. Listener callbacks not overridden here go to defaultAdherenceBucketMedicationAdapter.
 * When a medication is marked on schedule or skipped, its row is dropped and a matching
 * AdherenceCardViewEvent is pushed. renderViewState swaps the adapter's bucket.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceBucketMedicationsAdapter
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.defaultAdherenceBucketMedicationAdapter
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * Delegate class to display adherence bucket
 */
class AdherenceCustomViewDelegate(lifecycleOwner: LifecycleOwner, rootView: ViewGroup) : BaseViewDelegate(lifecycleOwner, rootView), AdherenceBucketMedicationsAdapter.Listener by defaultAdherenceBucketMedicationAdapter {

    val inflater: LayoutInflater = CareDroidTheme.from(context)

    val list: StaticListView

    val adapter: AdherenceBucketMedicationsAdapter

    init {
        // Must run before the list lookup below, since the list lives in this layout.
        context.inflate(R.layout.card_adherence_custom_content, rootView, true)

        list = findViewById(R.id.card_adherence_custom_content_list)
        // Passing this makes row taps reach the overrides below.
        adapter = AdherenceBucketMedicationsAdapter(inflater, this, true, true, false)
        list.adapter = adapter
    }

    /**
     * Example: three rows, medication at index 1: data shrinks to two, and child 1 is removed 350
     * ms later; with a single row, nothing is removed.
     */
    private fun updateList(medication: Medication) {
        //Rows are only removed while more than one medication is listed
        if (list.adapter.data.size > 1) {
            val index = list.adapter.data.indexOf(medication)
            // indexOf returns -1 when no equal medication is in the data, so nothing is removed.
            if ((index != -1) && (list.adapter.data.size > index)) {
                list.adapter.data.removeAt(index)
                //Remove the row view after a short delay
                Handler().postDelayed({ list.removeView(list.getChildAt(index)) }, 350L)
            }
        }
    }

    override fun onScheduledCheckedChanged(action: AdherenceBucketAction.ScheduleChangedBucketAction) {
        // Unmarking does nothing; the row is removed before the event is pushed.
        if (action.marked) {
            updateList(action.medication)
            pushEvent(AdherenceCardViewEvent.ScheduleChanged(action))
        }
    }

    override fun onSkipClicked(action: AdherenceBucketAction.SkipBucketAction) {
        // The Skip event is pushed even when the row stays because it is the last one.
        updateList(action.medication)
        pushEvent(AdherenceCardViewEvent.Skip(action))
    }

    /**
     * States other than RenderBucket are ignored.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is AdherenceCardViewState.RenderBucket -> adapter.bucket = state.bucket
        }
    }

}
