/*
 * Models the user actions raised on an adherence bucket as a sealed hierarchy, so a when over
 * AdherenceBucketAction can cover every case; each subclass carries the bucket plus whatever that
 * action needs.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Medication

sealed class AdherenceBucketAction(val bucket: AdherenceBucket) {
    class ScheduleChangedBucketAction(bucket: AdherenceBucket,
                                      val dataPoint: AdherenceDataPoint,
                                      val medication: Medication,
                                      val marked: Boolean) : AdherenceBucketAction(bucket)

    /**
     * Unlike the scheduled change, the data point is nullable here, so handlers must accept an
     * as-directed change that has none.
     */
    class AsDirectedChangedBucketAction(bucket: AdherenceBucket,
                                        val dataPoint: AdherenceDataPoint?,
                                        val medication: Medication,
                                        val marked: Boolean) : AdherenceBucketAction(bucket)

    class SkipBucketAction(bucket: AdherenceBucket,
                           val dataPoint: AdherenceDataPoint,
                           val medication: Medication) : AdherenceBucketAction(bucket)

    class ScheduleTakeAllBucketAction(bucket: AdherenceBucket) : AdherenceBucketAction(bucket)
}
