/*
 * Shows dashboard reminder cards for tracker readings of a single time bucket type, built from the
 * scheduled buckets that the repository returns for the current person. Button taps arrive through
 * onViewEvent. The primary button stores a copy of the bucket and asks the module callback to open
 * the tracking add action. The secondary button marks the bucket done and drops its card. When
 * Sample content changes, a delayed main-thread task rebuilds the stored bucket's card with a
 * success overlay, marks it done and clears it, so pendingAddDataBucket is the state that links an
 * add-data tap to the later sample change.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.reminders

import android.os.Handler
import android.os.Looper
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.common.timebucket.TimeBucketPresenter
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.TrackersReminderButtons
import java.util.Locale
import java.util.TimeZone

/**
 * Each instance serves one bucketType, and its owner id, card colour and texts all follow from
 * that type, so one presenter is needed per type.
 */
class TrackerReminderCardPresenter(val bucketType: TimeBucketType) : TimeBucketPresenter(), CardConfigEmitter {

    override val analyticsProvider = CardConfigAnalyticsProvider("Tracking", "", "Tracking reminder", "Dashboard")

    /**
     * For example, Ready gives "TRACKER_REMINDERS_READY", so presenters for different bucket types
     * emit cards under distinct owner ids.
     */
    override val cardOwnerId = "TRACKER_REMINDERS_" + when (bucketType) {
        TimeBucketType.Upcoming -> "UPCOMING"
        TimeBucketType.Ready -> "READY"
        TimeBucketType.Earlier -> "EARLIER"
    }

    /**
     * sampleChanged posts its delayed work to this main-looper handler, so the card rebuild and
     * the clearing of pendingAddDataBucket run on the main thread.
     */
    private val mainLooper = Handler(Looper.getMainLooper())
    /**
     * addData sets this, while skip and the delayed sample task set it back to null; null means no
     * add-data flow is waiting for a sample.
     */
    private var pendingAddDataBucket: TrackerRemindersBucket? = null

    /**
     * Sample is the only observed model, which is the class onContentChanged reacts to.
     */
    override fun observableModels() = listOf(Sample::class.java)

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // A new tracking sample may complete the reminder whose data is being added.
        if (dataClass == Sample::class.java) {
            sampleChanged()
        }
    }

    /**
     * The repository query runs on the Default dispatcher and yields buckets of every type, of
     * which only those matching this presenter's bucketType are kept; an empty result means no
     * cards for this type.
     */
    override suspend fun getTimeBucketData(): List<TimeBucket> = withContext(Dispatchers.Default) {
        TrackerRemindersCardRepository.getScheduledTrackerReminderBuckets(currentPerson)
                .filter { timeBucket -> timeBucket.type == bucketType }
    }

    /**
     * Cards from the regular refresh never carry the overlay, and the cast throws
     * ClassCastException for any other TimeBucket subtype.
     */
    override fun buildCard(timeBucket: TimeBucket) = buildCard(timeBucket as TrackerRemindersBucket, setupOverlay = false)

    override fun appendToWidgetAnalytics(widgetProperties: Analytics.Properties.WidgetProperties, cardConfig: CardConfig) {
        // A config whose data is not a TrackerRemindersBucket adds no widget properties.
        val bucket = cardConfig.data as? TrackerRemindersBucket ?: return
        val category = when (bucket.type) {
            TimeBucketType.Earlier -> "Past due"
            TimeBucketType.Ready -> "Ready now"
            TimeBucketType.Upcoming -> "Upcoming"
        }
        widgetProperties.widgetCategory(category)
        widgetProperties.trackerType(bucket.trackerType)
    }

    override fun onViewEvent(event: ViewEvent) {
        // These casts rely on buildCard storing the bucket as card data; other event types are
        // ignored.
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                addData(event)
            }

            is CardViewItemEvent.SecondaryButtonClicked -> {
                val bucket = event.cardConfig.data as TrackerRemindersBucket
                skip(bucket)
            }

            is CardViewItemEvent.OverlayIsDone -> {
                val bucket = event.cardConfig.data as TrackerRemindersBucket
                overlayIsDone(bucket)
            }
        }
    }

    private fun addData(event: CardViewItemEvent) {
        // Keep a copy of the bucket whose data is being added. A new tap replaces a copy left by
        // an add-data flow that was closed without recording a sample.
        run {
            val bucket = (event.cardConfig.data as TrackerRemindersBucket)
            pendingAddDataBucket = bucket.copy()
            // The add action targets the tracking module for the event's person, with the bucket's
            // tracker type as id and Dashboard as source.
            val moduleUri = ModuleUri.performActionAdd()
                    .withSource("Dashboard")
                    .forPerson(event.moduleData.uri)
                    .on("tracking")
                    .withId(bucket.trackerType)
                    .build()

            event.moduleData.moduleCallback.onModuleActionAsked(moduleUri)
        }
    }

    private fun skip(bucket: TrackerRemindersBucket) {
        // A skip tap means any earlier add-data flow was closed without a sample, so its pending
        // bucket is dropped.
        pendingAddDataBucket = null
        run {
            val personId = currentPerson.id
            // The repository is told the bucket is done first, then removing it from bucketsMap
            // and pushing state hides the card without waiting for a reload.
            TrackerRemindersCardRepository.setBucketDoneAction(personId, bucket)

            bucketsMap.remove(bucket.id)
            pushDisplayTimeBucketCardsState()
        }
    }

    private fun overlayIsDone(bucket: TrackerRemindersBucket) {
        // The bucket was already marked done in sampleChanged, so only the card is dropped here
        // once the overlay has finished.
        bucketsMap.remove(bucket.id)
        pushDisplayTimeBucketCardsState()
    }

    private fun sampleChanged() {
        // Every sample change schedules its own check 200 ms later; after the first one runs,
        // pendingAddDataBucket is null and the following ones do nothing.
        cancelTimer()
        mainLooper.postDelayed({
            pendingAddDataBucket?.let { bucket ->
                setBucketCardConfig(bucket, buildCard(bucket, setupOverlay = true))
                pushDisplayTimeBucketCardsState()

                // Once the animated card is displayed, mark this bucket as done.
                val personId = currentPerson.id
                TrackerRemindersCardRepository.setBucketDoneAction(personId, bucket)

                // Clearing the pending bucket keeps later sample changes from replaying the
                // overlay.
                pendingAddDataBucket = null
            }
        }, 200)
    }

    private fun buildCard(bucket: TrackerRemindersBucket, setupOverlay: Boolean = false): CardConfig {
        // The non-null assertion throws NullPointerException if the registry has no tracker for
        // this type.
        val tracker = TrackingRegistry.getInstance().getTracker(bucket.trackerType)!!
        val trackerName = getString(tracker.nameResId)
        // Body texts use the lower-case name, while subheadings and the overlay keep the original
        // casing.
        val trackerNameLowerCase = trackerName.toLowerCase(Locale.getDefault())

        // The timestamp is shown in the person's configured time zone rather than the device zone,
        // and get12or24Hr picks the clock format through the application context.
        val timeZone = TimeZone.getTimeZone(currentPerson.settings.timeZone)
        val bucketDate = DateUtils.getDateTimeFromTimestamp(bucket.timestamp, timeZone)
        val bucketTime = DateUtils.get12or24Hr(applicationContext, bucketDate, timeZone)
        val bucketType = bucket.type

        return cardConfig {
            setAuxiliaryId(bucket.id)
            setOwnerId(cardOwnerId)
            setData(bucket)

            // Overdue buckets get Rhubarb, ready ones Green and upcoming ones Grey, matching the
            // category names sent to analytics.
            setType(
                when (bucketType) {
                    TimeBucketType.Earlier -> CardType.Rhubarb
                    TimeBucketType.Ready -> CardType.Green
                    TimeBucketType.Upcoming -> CardType.Grey
                }
            )

            icon {
                setId(tracker.iconResId)
            }

            val resources = this@TrackerReminderCardPresenter.applicationContext.resources
            setHeadline(bucketTime)
            setSubheading(
                when (bucketType) {
                    TimeBucketType.Earlier -> {
                        resources.getString(R.string.card_trackers_reminders_subheading_earlier, trackerName)
                    }
                    TimeBucketType.Ready -> {
                        resources.getString(R.string.card_trackers_reminders_subheading_ready, trackerName)
                    }
                    TimeBucketType.Upcoming -> {
                        resources.getString(R.string.card_trackers_reminders_subheading_upcoming)
                    }
                }
            )

            setBody(
                when (bucketType) {
                    TimeBucketType.Earlier -> {
                        // For self-care the tracker name is the only argument; otherwise the
                        // contact's best-fit name comes first, and Upcoming bodies also add
                        // bucketTime.
                        if (currentPerson.isSelfCareBeloved) {
                            resources.getString(R.string.card_trackers_reminders_body_earlier_self_care, trackerNameLowerCase)
                        } else {
                            resources.getString(R.string.card_trackers_reminders_body_earlier_someone_else, currentPerson.contact.bestFitName, trackerNameLowerCase)
                        }
                    }
                    TimeBucketType.Ready -> {
                        if (currentPerson.isSelfCareBeloved) {
                            resources.getString(R.string.card_trackers_reminders_body_ready_self_care, trackerNameLowerCase)
                        } else {
                            resources.getString(R.string.card_trackers_reminders_body_ready_someone_else, currentPerson.contact.bestFitName, trackerNameLowerCase)
                        }
                    }
                    TimeBucketType.Upcoming -> {
                        if (currentPerson.isSelfCareBeloved) {
                            resources.getString(R.string.card_trackers_reminders_body_upcoming_self_care, trackerNameLowerCase, bucketTime)
                        } else {
                            resources.getString(R.string.card_trackers_reminders_body_upcoming_someone_else, currentPerson.contact.bestFitName, trackerNameLowerCase, bucketTime)
                        }
                    }
                }
            )

            button(TrackersReminderButtons(0, resources))
            button(TrackersReminderButtons(1, resources))

            // Only sampleChanged asks for the overlay, which shows the reminder time and tracker
            // name; onViewEvent removes the card on OverlayIsDone.
            if (setupOverlay) {
                overlay {
                    setRevealColorId(R.color.green_500)
                    setIcon(R.drawable.icon_success)
                    setHeadline(getString(R.string.card_trackers_reminders_overlay_headline))
                    setSubheader(getString(R.string.card_trackers_reminders_overlay_subheading, bucketTime, trackerName))
                }
            }
        }
    }
}
