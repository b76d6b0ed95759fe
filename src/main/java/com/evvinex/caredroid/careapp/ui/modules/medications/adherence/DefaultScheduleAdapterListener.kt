/*
 * Provides an AdherenceBucketMedicationsAdapter.Listener whose callbacks all do nothing, for an
 * adapter that needs a listener but should not react to clicks or check changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction

/**
 * A single shared instance; it keeps no state, so handing it to several adapters links nothing
 * between them.
 */
val defaultAdherenceBucketMedicationAdapter = object : AdherenceBucketMedicationsAdapter.Listener {


    override fun onShowHideTakenButtonClicked(bucket: AdherenceBucket, show: Boolean) {
    }

    override fun onScheduledInfoClicked(bucket: AdherenceBucket, dataPoint: AdherenceDataPoint, medication: Medication) {
    }

    override fun onSkipClicked(action: AdherenceBucketAction.SkipBucketAction) {
    }

    override fun onScheduledCheckedChanged(action: AdherenceBucketAction.ScheduleChangedBucketAction) {
    }

    override fun onAsDirectedCheckedChanged(action: AdherenceBucketAction.AsDirectedChangedBucketAction) {
    }

    override fun onScheduledTakeAllClicked(action: AdherenceBucketAction.ScheduleTakeAllBucketAction) {
    }
}
