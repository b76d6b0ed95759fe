/*
 * A read-only view of a time bucket: its id, stamp, category and remaining-action flag.
 */
package com.evvinex.caredroid.careapp.model

interface TimeBucket {
	val id: String
	val stamp: String
	val type: TimeBucketType
	val isUpcomingBucketHasRemainingAction: Boolean
}
