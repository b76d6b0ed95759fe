/*
 * Pairs a fixed time bucket with its card config, which may be replaced later.
 */
package com.evvinex.caredroid.careapp.ui.cards.common.timebucket

import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class TimeBucketCardData(
        val bucket: TimeBucket,
        var cardConfig: CardConfig
)
