/*
 * The three categories a TimeBucket reports through its type property.
 */
package com.evvinex.caredroid.careapp.model

enum class TimeBucketType {
	Earlier,
	Ready,
	Upcoming
}
