/*
 * Contract for a keyed, time-limited session that reports its validity and remaining time and can
 * serialize itself.
 */
package com.evvinex.caredroid.careapp.content.session

interface DynamicSession {
    val key: String
    val startMillis: Long
    val durationInMillis: Long
    val endMillis: Long
    val isValidWithinTimePeriod: Boolean

    fun timeRemaining(): String
    fun serializeToString(): String
}
