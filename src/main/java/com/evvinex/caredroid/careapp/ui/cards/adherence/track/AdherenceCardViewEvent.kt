/*
 * Events the adherence card pushes upward, each wrapping the bucket action for a medication marked
 * on schedule or skipped.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction
import com.talmetec.amalia.core.ViewEvent

/**
 * Adherence card view events
 */
sealed class AdherenceCardViewEvent : ViewEvent {

    class ScheduleChanged(val scheduleChangedBucketAction: AdherenceBucketAction.ScheduleChangedBucketAction) : AdherenceCardViewEvent()

    class Skip(val skipBucketAction: AdherenceBucketAction.SkipBucketAction) : AdherenceCardViewEvent()
}
