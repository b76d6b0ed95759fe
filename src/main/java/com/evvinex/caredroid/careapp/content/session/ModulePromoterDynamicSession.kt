/*
 * Session whose end time is start plus duration, checked against the wall clock for validity and
 * formatted relative to now for remaining time; serialization writes only the three constructor
 * values as JSON.
 */
package com.evvinex.caredroid.careapp.content.session

import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.common.PrettyTimestampDiffer
import com.google.gson.JsonObject
import org.joda.time.DateTime

data class ModulePromoterDynamicSession(
    override val startMillis: Long,
    override val durationInMillis: Long,
    override val key: String
) : DynamicSession {

    override val endMillis: Long
        get() = (startMillis + durationInMillis)

    /**
     * The comparison is strict, so the session is already invalid at the exact millisecond it
     * ends.
     */
    override val isValidWithinTimePeriod: Boolean
        get() = endMillis > System.currentTimeMillis()

    override fun timeRemaining(): String {
        return PrettyTimestampDiffer.shortTimeStampFromNow(DateTime(endMillis))
    }

    override fun serializeToString(): String {
        return JsonObject().apply {
            addProperty("startMillis", startMillis)
            addProperty("durationInMillis", durationInMillis)
            // endMillis is left out because it is derived and can be recomputed from the other two
            // fields.
            addProperty("key", key)
        }.let {
            GsonFactory.getCacheFactory().toJson(it)
        }
    }
}
