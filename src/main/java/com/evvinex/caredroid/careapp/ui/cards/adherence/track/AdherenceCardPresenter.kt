/*
 * Builds dashboard cards for one slot of today's medication schedule (earlier, ready or upcoming)
 * and reacts to what the user does on them. getTimeBucketData runs first and fills the shared
 * state that the other methods read: today, adherenceInteraction, adherenceResolver and streaks.
 * Card taps go to AdherenceInteraction. A later ContentOperationEvent carrying an
 * AdherenceBucketAction leads to bucketChanged, which rebuilds the card with success overlays once
 * the bucket has no remaining actions. When the overlays finish, OverlayIsDone calls
 * bucketRemoved, which dismisses the card and drops the bucket from bucketsMap.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardOverlay
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionTargets
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.common.timebucket.TimeBucketPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceSyncCheckTask
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteraction
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.queryAdherenceStreak
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderRes
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Each instance serves a single TimeBucketType, and every when over bucketType below covers all
 * three values.
 */
class AdherenceCardPresenter(

    private val bucketType: TimeBucketType

) : TimeBucketPresenter(true), CardConfigEmitter {

    /**
     * Set on each data load. While it is null, generateOverlaysList adds no streak overlays.
     */
    private var streaks: Streak? = null

    /**
     * Set as the owner id on every card built here, so cards from presenters with different bucket
     * types carry different owners.
     */
    override val cardOwnerId = when (bucketType) {
        TimeBucketType.Earlier -> "MEDICATION_ADHERENCE_EARLIER"
        TimeBucketType.Ready -> "MEDICATION_ADHERENCE_READY"
        TimeBucketType.Upcoming -> "MEDICATION_ADHERENCE_UPCOMING"
    }

    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Medication",
        when (bucketType) {
            TimeBucketType.Earlier -> "Past due"
            TimeBucketType.Ready -> "Ready now"
            TimeBucketType.Upcoming -> "Upcoming"
        },
        "Adherence",
        "Dashboard"
    )

    /**
     * Fixed id for the sync task. bucketChanged checks isPerforming with it, so at most one
     * AdherenceSyncCheckTask under this id is started while another is still running.
     */
    private val adherenceSyncTaskId: Long = Authorities.createLoaderId(TAG_INSTANCE, "syncAdherence").toLong()

    /**
     * All three lateinit fields are assigned only in getTimeBucketData. Building cards, handling
     * events or tracking analytics before that load throws UninitializedPropertyAccessException.
     */
    private lateinit var today: DateTime

    private lateinit var adherenceInteraction: AdherenceInteraction
    private lateinit var adherenceResolver: AdherenceResolver

    /**
     * Runs on Dispatchers.Default. It reloads and resolves the schedule for the person's current
     * day, then keeps only scheduled items of this presenter's type that still have remaining
     * actions. For example, a Ready bucket whose doses are all taken is left out, so it gets no
     * card on the next load.
     */
    override suspend fun getTimeBucketData(): List<TimeBucket> =
        withContext(Dispatchers.Default) {
            val settings = currentPerson.settings
            // Uses the time zone from the person's settings, not the device's, so today's date
            // follows the cared-for person's local day.
            val time = DateTime.now(DateTimeZone.forID(settings.timeZone))
            today = time

            adherenceInteraction = AdherenceInteraction(today)

            // Loads adherence content for this person and day, then resolves it into the buckets
            // that the filter and the event handler look up.
            adherenceResolver = AdherenceLoader(Content.get(), currentPerson.localId, today).perform().run {
                AdherenceResolver().resolve(this)
            }

            streaks = currentPerson.queryAdherenceStreak()

            adherenceResolver
                .getScheduledAdherenceAdapterItems(today.toLocalDate())
                .filter { it.isScheduled && it.type == bucketType && it.hasRemainingActions() }
        }

    /**
     * Does nothing while the bucket still has remaining actions, or when this presenter does not
     * hold it. Otherwise it swaps in a card with overlays and redisplays the cards.
     */
    private fun bucketChanged(bucket: AdherenceBucket) {
        if (!isBucketExists(bucket)) return

        val remainingActions = bucket.hasRemainingActions()

        if (!remainingActions) {
            // Worked out before buildCard, because dayCompleted decides whether the streak
            // overlays are added.
            val adherenceDayCompleted = isAdherenceDayCompleted()
            cancelTimer()

            trackBucketAnalytics(bucket)

            val card = buildCard(bucket, true, adherenceDayCompleted)
            setBucketCardConfig(bucket, card)

            // Starts a sync check only when the whole day is done and no task with
            // adherenceSyncTaskId is already running.
            if (adherenceDayCompleted && !Content.get().edit().isPerforming(adherenceSyncTaskId)) {
                val task = AdherenceSyncCheckTask(applicationContext, uri)
                Content.get().edit().perform(adherenceSyncTaskId, task, null)
            }

            pushDisplayTimeBucketCardsState()
        }
    }

    /**
     * Removal from bucketsMap, which is keyed by timestamp, happens after the dismiss state is
     * pushed. getBucketCardConfig needs the entry to still be present.
     */
    private fun bucketRemoved(bucket: AdherenceBucket) {
        if (!isBucketExists(bucket)) return

        pushDismissCardState(getBucketCardConfig(bucket))
        bucketsMap.remove(bucket.mTimestamp)

        pushDisplayTimeBucketCardsState()
    }

    /**
     * Always starts with the success overlay. Streak overlays follow only on a completed day. For
     * example, with current=3 and best=3 the list is: success, streak +1, "4 days in a row", then
     * new record, four overlays in all. With current=1 the days-in-a-row overlay is skipped.
     */
    private fun generateOverlaysList(
        bucket: AdherenceBucket,
        dayCompleted: Boolean = false
    ): List<CardOverlay> {

        val bucketDisplayTime = bucket.getDisplayTime(applicationContext)
        // A local copy lets the compiler smart-cast the mutable field after the null check.
        val streaks = streaks

        val overlays = mutableListOf<CardOverlay>()

        overlays += CardOverlay(
            headline = getString(R.string.card_adherence_overlay_subheading_medications, bucketDisplayTime),
            subheader = getString(R.string.card_adherence_overlay_headline_good_job),
            icon = R.drawable.icon_success,
            revealColorId = R.color.green_500
        )

        // Streak overlays are only shown once the whole day is completed.
        if ((streaks != null) && dayCompleted) {

            overlays += CardOverlay(
                headline = getString(R.string.card_adherence_overlay_subheading_medication_tracking),
                subheader = getString(R.string.card_adherence_overlay_headline_active_streak_plus_one),
                icon = null,
                revealColorId = R.color.cz_dandelion_500
            )

            when {
                // A streak of zero gets the congratulation overlay. For current > 1, the shown day
                // count is current + 1, which includes today.
                streaks.current == 0 -> {
                    overlays += CardOverlay(
                        headline = getString(R.string.card_adherence_overlay_subheading_medication_tracking),
                        subheader = getString(R.string.card_adherence_overlay_headline_active_streak_plus_one_congratulation),
                        icon = R.drawable.icon_streaks,
                        revealColorId = R.color.cz_dandelion_500
                    )
                }
                streaks.current > 1 -> {
                    overlays += CardOverlay(
                        headline = getString(R.string.card_adherence_overlay_subheading_medication_tracking),
                        subheader = getString(R.string.card_adherence_overlay_headline_days_in_a_row, (streaks.current + 1).toString()),
                        icon = R.drawable.icon_streaks,
                        revealColorId = R.color.cz_dandelion_500
                    )
                }
            }

            // best > 0 keeps a zero streak from counting as a new record.
            if ((streaks.best > 0) && (streaks.current == streaks.best)) {
                overlays += CardOverlay(
                    headline = getString(R.string.card_adherence_overlay_subheading_medication_tracking),
                    subheader = getString(R.string.card_adherence_overlay_headline_new_record),
                    icon = R.drawable.icon_trophy,
                    revealColorId = R.color.cz_lavender_500
                )
            }
        }

        return overlays
    }

    /**
     * Loads and resolves the content again instead of reusing adherenceResolver, so the answer
     * reflects the content as it is at the time of the call. This runs on the calling thread. A
     * day with no scheduled items counts as completed.
     */
    private fun isAdherenceDayCompleted(): Boolean {
        val loader = AdherenceLoader(Content.get(), currentPerson.localId, today)
            .perform()

        val resolver = AdherenceResolver().resolve(loader)

        return !resolver.getScheduledAdherenceAdapterItems(today.toLocalDate())
            .any { it.hasRemainingActions() }
    }

    /**
     * For each edited-item property set from AdherenceInteraction, records both an item-edited
     * event and a feature-used event, each with the "Dashboard" source.
     */
    private fun trackBucketAnalytics(bucket: AdherenceBucket) {
        adherenceInteraction
            .getItemEditedProperties(adherenceResolver, bucket)
            .forEach {

                AdherenceInteraction.trackItemEdited(
                    it, "Dashboard"
                )

                AdherenceInteraction.trackFeatureUsed(
                    it, "Dashboard"
                )
            }
    }

    // Card emission

    override fun buildCard(timeBucket: TimeBucket): CardConfig =
        buildCard(timeBucket as AdherenceBucket)

    /**
     * setupOverlay is true only from bucketChanged, so cards built for the initial list carry no
     * overlays.
     */
    private fun buildCard(
        bucket: AdherenceBucket,
        setupOverlay: Boolean = false,
        dayCompleted: Boolean = false
    ): CardConfig {
        // This count selects the plural form and fills the number in the body and button texts.
        val totalRemainingActionsCount = bucket.remainingActionsCount()
        val bucketDisplayTime = bucket.getDisplayTime(applicationContext)

        return cardConfig {
            // The bucket timestamp is the auxiliary id, which is the same key used in bucketsMap.
            setAuxiliaryId(bucket.mTimestamp)
            setOwnerId(cardOwnerId)

            embeddedContent {
                // The bucket travels inside the card state. onViewEvent casts this state back to
                // RenderBucket to recover it.
                setState(AdherenceCardViewState.RenderBucket(bucket))
            }

            setType(when (bucketType) {
                TimeBucketType.Earlier -> CardType.Rhubarb
                TimeBucketType.Ready -> CardType.Green
                TimeBucketType.Upcoming -> CardType.Grey
            })

            setHeadline(bucketDisplayTime)

            icon {
                // With no reminder label, the icon id is null.
                setId(bucket.obtainReminderBucketLabelIfAny()
                    ?.let { label -> ReminderRes.icon(label) })
                setTintId(R.color.amber_500)
            }

            with(applicationContext.resources) {
                setSubheading(when (bucketType) {
                    TimeBucketType.Earlier -> getString(R.string.card_adherence_subheading_state_earlier)
                    TimeBucketType.Ready -> getString(R.string.card_adherence_subheading_state_ready)
                    TimeBucketType.Upcoming -> getString(R.string.card_adherence_subheading_state_upcoming)
                })

                setBody(when (bucketType) {
                    TimeBucketType.Earlier -> {
                        // Self-care text omits a name. Text about someone else passes bestFitName
                        // as the first format argument, ahead of the count.
                        if (currentPerson.isSelfCareBeloved) {
                            getQuantityString(R.plurals.card_adherence_body_state_earlier_self_care,
                                totalRemainingActionsCount, totalRemainingActionsCount)
                        } else {
                            getQuantityString(R.plurals.card_adherence_body_state_earlier_someone_else,
                                totalRemainingActionsCount, currentPerson.contact.bestFitName,
                                totalRemainingActionsCount)
                        }
                    }
                    TimeBucketType.Ready -> {
                        getQuantityString(R.plurals.card_adherence_body_state_ready,
                            totalRemainingActionsCount, totalRemainingActionsCount)
                    }
                    TimeBucketType.Upcoming -> {
                        if (currentPerson.isSelfCareBeloved) {
                            getQuantityString(R.plurals.card_adherence_body_state_upcoming_self_care,
                                totalRemainingActionsCount, totalRemainingActionsCount,
                                bucketDisplayTime)
                        } else {
                            getQuantityString(R.plurals.card_adherence_body_state_upcoming_someone_else,
                                totalRemainingActionsCount, currentPerson.contact.bestFitName,
                                totalRemainingActionsCount, bucketDisplayTime)
                        }
                    }
                })

                button {
                    setType(CardButtonType.Primary)
                    setText(getQuantityString(R.plurals.card_adherence_cta_take,
                        totalRemainingActionsCount))
                }

                expansion {
                    setType(ExpansionType.Hide)

                    // Upcoming cards hide their custom content and what lies below it, while the
                    // other types hide only the custom content.
                    setTargets(when (bucketType) {
                        TimeBucketType.Earlier,
                        TimeBucketType.Ready -> ExpansionTargets.CustomContent
                        TimeBucketType.Upcoming -> ExpansionTargets.CustomContentAndBelow
                    })
                }
            }

            if (setupOverlay) {
                generateOverlaysList(bucket, dayCompleted).forEach {
                    overlay {
                        setRevealColorId(it.revealColorId)
                        setIcon(it.icon)
                        setSubheader(it.subheader)
                        setHeadline(it.headline)
                    }
                }
            }
        }
    }

    // Event handling

    @Subscribe
    fun onAdherenceOperationPerformed(event: ContentOperationEvent) {
        // Called through the Otto event bus. Events whose user args are not an
        // AdherenceBucketAction are ignored.
        val args = event.mUserArgs

        if (args is AdherenceBucketAction) {
            val timeStamp = args.bucket.mTimestamp
            // The bucket is looked up again by timestamp in the resolver, so the resolver's item
            // is the one passed on. If no such item exists, nothing happens.
            val bucket = adherenceResolver.getScheduledAdherenceAdapterItem(timeStamp)
            if (bucket != null) {
                // Take-all, schedule change and skip all lead to the same check. Other action
                // types are ignored.
                when (args) {
                    is AdherenceBucketAction.ScheduleTakeAllBucketAction -> {
                        bucketChanged(bucket)
                    }
                    is AdherenceBucketAction.ScheduleChangedBucketAction -> {
                        bucketChanged(bucket)
                    }
                    is AdherenceBucketAction.SkipBucketAction -> {
                        bucketChanged(bucket)
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Records analytics for every bucket still held when the presenter is destroyed.
     */
    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()

        bucketsMap.values.forEach {
            trackBucketAnalytics((it.bucket as AdherenceBucket))
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        // Read into a local first. Like the other lateinit fields, it must be set before any view
        // event arrives.
        val interaction = adherenceInteraction

        when (event) {
            is CardViewItemEvent.CustomContentEvent -> {
                val customEvent = event.customContentEvent
                when (customEvent) {
                    is AdherenceCardViewEvent.ScheduleChanged -> {
                        interaction.scheduledChangedWithActionArg(customEvent.scheduleChangedBucketAction)
                    }
                    is AdherenceCardViewEvent.Skip -> {
                        interaction.skipWithActionArg(customEvent.skipBucketAction)
                    }
                }
            }
            is CardViewItemEvent.PrimaryButtonClicked -> {
                // Assumes the card was built by this presenter, so its embedded state is a
                // RenderBucket. Any other state makes this cast throw.
                val viewState = event.cardConfig.embeddedContent.state as AdherenceCardViewState.RenderBucket
                val bucket = viewState.bucket

                interaction.scheduledTakeAllWithActionArg(
                    AdherenceBucketAction.ScheduleTakeAllBucketAction(bucket)
                )
            }
            is CardViewItemEvent.OverlayIsDone -> {
                // OverlayIsDone follows the overlays that bucketChanged set up, and it dismisses
                // the card.
                val viewState = event.cardConfig.embeddedContent.state as AdherenceCardViewState.RenderBucket
                val bucket = viewState.bucket

                bucketRemoved(bucket)
            }
        }
    }

}
