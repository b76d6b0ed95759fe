/*
 * Holds a person's best, current and previous streak counts, with the end timestamp and time-zone
 * id of the current and previous runs, and answers date questions about them. The same companion
 * constants serve as ORMLite column names and Gson JSON keys, so renaming one changes both storage
 * and parsing. isCurrentBroken and isPreviousBroken pass their non-null end values to the shared
 * isBroken day-window test, while isCurrentExpired compares the current end with now.
 * writeToParcel and Creator move the fields in one fixed order.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.StreakDao
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.Reference
import com.evvinex.caredroid.careapp.utils.StringExt
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * personLocalId has no SerializedName, so JSON parsing leaves it at 0 until setParentLocalId fills
 * it from the parent reference.
 */
@DatabaseTable(tableName = "streaks", daoClass = StreakDao::class)
data class Streak constructor(
	@get:JvmName("getPersonId")
	@set:JvmName("setPersonId")
	@SerializedName(PERSON_ID)
	@DatabaseField(columnName = PERSON_ID)
	var personId: String? = BaseCachedModel.INVALID_SERVER_ID,

	@get:JvmName("getPersonLocalId")
	@set:JvmName("setPersonLocalId")
	@DatabaseField(columnName = PERSON_LOCAL_ID)
	var personLocalId: Long = 0,

	@get:JvmName("getBest")
	@set:JvmName("setBest")
	@SerializedName(BEST)
	@DatabaseField(columnName = BEST)
	var best: Int = 0,

	@get:JvmName("getCurrent")
	@set:JvmName("setCurrent")
	@SerializedName(CURRENT)
	@DatabaseField(columnName = CURRENT)
	var current: Int = 0,

	@get:JvmName("getCurrentEndAt")
	@set:JvmName("setCurrentEndAt")
	@SerializedName(CURRENT_ENDS_AT)
	@DatabaseField(columnName = CURRENT_ENDS_AT)
	var currentEndAt: String? = null,

	@get:JvmName("getCurrentEndAtTimeZone")
	@set:JvmName("setCurrentEndAtTimeZone")
	@SerializedName(CURRENT_ENDS_AT_TIME_ZONE)
	@DatabaseField(columnName = CURRENT_ENDS_AT_TIME_ZONE)
	var currentEndAtTimeZone: String? = null,

	@get:JvmName("getPrevious")
	@set:JvmName("setPrevious")
	@SerializedName(PREVIOUS)
	@DatabaseField(columnName = PREVIOUS)
	var previous: Int = 0,

	@get:JvmName("getPreviousEndAt")
	@set:JvmName("setPreviousEndAt")
	@SerializedName(PREVIOUS_ENDED_AT)
	@DatabaseField(columnName = PREVIOUS_ENDED_AT)
	var previousEndAt: String? = null,

	@get:JvmName("getPreviousEndAtTimeZone")
	@set:JvmName("setPreviousEndAtTimeZone")
	@SerializedName(PREVIOUS_ENDED_AT_TIME_ZONE)
	@DatabaseField(columnName = PREVIOUS_ENDED_AT_TIME_ZONE)
	var previousEndAtTimeZone: String? = null,

	@get:JvmName("getType")
	@set:JvmName("setType")
	@SerializedName(TYPE)
	@DatabaseField(columnName = TYPE)
	var type: String? = null
): BaseCachedModel(), Parcelable {
	// region COMPANIONS

	companion object {
		const val PERSON_ID = "person_id"
		const val PERSON_LOCAL_ID = "person_local_id"
		const val BEST = "best"
		const val CURRENT = "current"
		const val CURRENT_ENDS_AT = "current_ends_at"
		const val CURRENT_ENDS_AT_TIME_ZONE = "current_ends_at_time_zone"
		const val PREVIOUS = "previous"
		const val PREVIOUS_ENDED_AT = "previous_ended_at"
		const val PREVIOUS_ENDED_AT_TIME_ZONE = "previous_ended_at_time_zone"
		const val TYPE = "type"

		/**
		 * A known value of the type field.
		 */
		const val TYPE_ADHERENCE = "adherence"

		/**
		 * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
		 */
		@JvmField val CREATOR: Parcelable.Creator<Streak> = Creator()
	}

	// endregion

	// region UTILS

	private fun isBroken(endAt: String, timeZoneId: String, daysToRemoveFromCurrentDate: Int): Boolean {
		var result = false
		if (StringExt.isAllPresent(endAt, timeZoneId)) {
			// Java resolves an id it does not recognise to GMT rather than failing.
			val timeZone = TimeZone.getTimeZone(timeZoneId)
			// Start of the target local day: today in the stored zone when
			// daysToRemoveFromCurrentDate is 0, yesterday when it is 1.
			val endCurrentDay = DateTime.now(DateTimeZone.forTimeZone(timeZone))
				.minusDays(daysToRemoveFromCurrentDate)
				.withTimeAtStartOfDay()
			val endNextDay = endCurrentDay.plusDays(1)
			val endAtDate = DateUtils.getDateTimeFromTimestamp(endAt, timeZone)

			// Both bounds are exclusive, so an end exactly at the day's midnight does not count.
			// Example: at 10:00 with daysToRemoveFromCurrentDate 1, an end at 23:59 yesterday
			// gives true, and an end at 00:00 today gives false.
			if (endAtDate.isAfter(endCurrentDay) && endAtDate.isBefore(endNextDay)) {
				result = true
			}
		}

		return result
	}

	// Returns false whenever either current end field is null; otherwise it returns the result of
	// isBroken for the chosen day.
	fun isCurrentBroken(daysToRemoveFromCurrentDate: Int): Boolean {
		var result = false

		val endTimestamp = currentEndAt
		val endTimezoneId = currentEndAtTimeZone

		if (endTimestamp != null && endTimezoneId != null) {
			result = isBroken(endTimestamp, endTimezoneId, daysToRemoveFromCurrentDate)
		}

		return result
	}

	fun isCurrentExpired(): Boolean {
		var result = false

		val endTimestamp = currentEndAt
		val endTimezoneId = currentEndAtTimeZone

		if (endTimestamp != null && endTimezoneId != null) {
			val timeZone = TimeZone.getTimeZone(endTimezoneId)
			val currentEndDate = DateUtils.getDateTimeFromTimestamp(endTimestamp, timeZone)

			// True once the current end lies before the present instant, whatever day window
			// isBroken would use.
			if (currentEndDate.isBeforeNow) {
				result = true
			}
		}

		return result
	}

	// Applies the same test as isCurrentBroken to the previous run's end fields.
	fun isPreviousBroken(daysToRemoveFromCurrentDate: Int): Boolean {
		var result = false

		val endTimestamp = previousEndAt
		val endTimezoneId = previousEndAtTimeZone

		if (endTimestamp != null && endTimezoneId != null) {
			result = isBroken(endTimestamp, endTimezoneId, daysToRemoveFromCurrentDate)
		}

		return result
	}

	// endregion

	// region PARENT REFERENCE

	override fun setParentLocalId(reference: Reference) {
		personLocalId = reference.mLocalId
	}

	// endregion

	// region INTERFACE - Parcelable

	override fun describeContents() = 0

	// The field order here must match the read order in Creator.createFromParcel; any mismatch
	// shifts every later value.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(personId)
		parcel.writeLong(personLocalId)
		parcel.writeInt(best)
		parcel.writeInt(current)
		parcel.writeString(currentEndAt)
		parcel.writeString(currentEndAtTimeZone)
		parcel.writeInt(previous)
		parcel.writeString(previousEndAt)
		parcel.writeString(previousEndAtTimeZone)
		parcel.writeString(type)
	}

	class Creator: Parcelable.Creator<Streak> {
		override fun createFromParcel(`in`: Parcel) = Streak(
			personId  = `in`.readString(),
			personLocalId  = `in`.readLong(),
			best  = `in`.readInt(),
			current  = `in`.readInt(),
			currentEndAt  = `in`.readString(),
			currentEndAtTimeZone  = `in`.readString(),
			previous  = `in`.readInt(),
			previousEndAt  = `in`.readString(),
			previousEndAtTimeZone  = `in`.readString(),
			type  = `in`.readString()
		)

		/**
		 * Array entries start as null for the Parcel framework to fill.
		 */
		override fun newArray(size: Int) = arrayOfNulls<Streak?>(size)
	}

	// endregion
}
