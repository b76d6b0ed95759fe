/*
 * Keeps shared-preference entries for the tracker reminder buckets a person has marked done, and
 * hides those buckets when it lists scheduled ones. Marking a bucket done stores the current UTC
 * time under a key built from the person and bucket id. Listing skips any bucket whose key exists,
 * and clearPastDays prunes entries by their stored time.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.reminders

import android.annotation.SuppressLint
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.sharedpreferences.ManagedSharedPreferences
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.utils.DateUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

/**
 * Stores information about done tracker reminders
 */
object TrackerRemindersCardRepository : ManagedSharedPreferences("tracker_reminders_card_repository") {

    /**
     * The person id prefix keeps done-state separate per person for the same bucket.
     */
    private fun getKey(personId: String, bucket: TrackerRemindersBucket): String = "${personId}_${bucket.id}"

    @SuppressLint("ApplySharedPref")
    fun clearPastDays() {
        // This is the start of today in local time, expressed in UTC, so entries marked done
        // yesterday or earlier are removed.
        val nowUTC = DateTime.now().withTimeAtStartOfDay().toDateTime(DateTimeZone.UTC)

        prefs.all.forEach {
            // Each value is cast to String, as setBucketDoneAction stores. The entry's done time
            // decides removal, not the reminder's own time.
            val trackerTimeUtc = DateUtils.getDateTimeFromTimestamp(it.value as String).toDateTime(DateTimeZone.UTC)
            if (trackerTimeUtc.isBefore(nowUTC)) {
                prefs.edit().remove(it.key).commit()
            }
        }
    }

    suspend fun getScheduledTrackerReminderBuckets(person: Person): List<TrackerRemindersBucket> {
        val dateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis()
        val trackerReminders : MutableList<TrackerRemindersBucket> = mutableListOf()

        Content.get().getBaseDao(SampleReminder::class.java)
                .queryBuilder()
                .apply {
                    // Ordering by remind_at keeps the returned buckets in reminder-time order.
                    orderBy("remind_at", true)
                    where()
                            .eq("person_local_id", person.localId)
                            .and()
                            .eq("is_deleted", false)
                }.query().forEach {
                    val type = it.type
                    if (TrackingRegistry.getInstance().isSupported(type)) {
                        // The timestamp is the parsed remind time in UTC, formatted as ISO without
                        // millis. It forms the bucket id used in the done key.
                        val bucket = TrackerRemindersBucket(
                                trackerType = it.type,
                                remindAt = it.remindAt,
                                timestamp = DateUtils.parseTime(it.remindAt).toDateTime(DateTimeZone.UTC).toString(dateTimeFormatter))

                        // Buckets already marked done for this person are left out.
                        if (!prefs.contains(getKey(person.id, bucket))) {
                            trackerReminders.add(bucket)
                        }
                    }
                }

        return trackerReminders
    }

    fun setBucketDoneAction(personId: String, bucket: TrackerRemindersBucket) {
        val key = getKey(personId, bucket)
        val timeNowUTC = DateUtils.getTimeNowUTCStr()
        // commit writes synchronously, so the key is present before the next listing.
        prefs.edit().putString(key, timeNowUTC).commit()
    }
}
