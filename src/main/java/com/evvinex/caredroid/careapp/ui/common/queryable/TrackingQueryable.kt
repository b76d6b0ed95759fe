package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils

fun hasTrackerDatapoints(person: Person): Boolean = personHasAny<Sample>(person)

fun mostRecentSample(person: Person): Sample? = personMostRecent(person, Sample.MILLIS)

/**
 * The person's samples of the tracker type that are not deleted, newest first, with their
 * measurements (the charts walk them from the end to plot oldest to newest).
 */
fun querySamples(person: Person, trackerType: String): List<Sample> =
    SampleUtils.bindMeasurements(queryBuilderOf<Sample>().apply {
        orderBy(Sample.MILLIS, false)
        where().ofPerson(person).and().eq(Sample.TYPE, trackerType).and().eq(BaseCachedModel.DELETED, false)
    }.query())

fun queryTrackerReminderByType(person: Person, trackerType: String): List<SampleReminder> =
    queryBuilderOf<SampleReminder>().apply {
        where().ofPerson(person).and().eq(SampleReminder.TYPE, trackerType)
    }.query()

/**
 * The person's settings (targets) of the tracker type; null when none were saved.
 */
fun queryTrackerSettingsForTracker(person: Person, trackerType: String): TrackerSettings? =
    queryBuilderOf<TrackerSettings>().apply {
        where().ofPerson(person).and().eq(TrackerSettings.TYPE, trackerType)
    }.queryForFirst()

@JvmName("personTrackerSettingsForTracker")
fun Person.queryTrackerSettingsForTracker(trackerType: String): TrackerSettings? =
    queryTrackerSettingsForTracker(this, trackerType)
