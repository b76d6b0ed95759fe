/*
 * Only state of the adherence card: the bucket to show, which the delegate assigns to its list
 * adapter.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.talmetec.amalia.core.ViewState

/**
 * Adherence card view state
 */
sealed class AdherenceCardViewState : ViewState {

    class RenderBucket(val bucket: AdherenceBucket) : AdherenceCardViewState()

}
