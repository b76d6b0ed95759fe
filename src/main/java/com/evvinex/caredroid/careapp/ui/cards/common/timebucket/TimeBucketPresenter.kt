/*
 * Loads time buckets from a subclass, turns each into a card config through buildCard, and pushes
 * the visible cards as a display or dismiss state. Each load runs as a coroutine on the main scope
 * and cancels any earlier load, then refills bucketsMap in the order returned before pushing
 * cards. The first bucket flagged as upcoming with a remaining action ends the visible list. It
 * also gets a one-second countdown that rewrites its subheading on each tick and reloads
 * everything when it finishes. Loads start when the person is initialized or its id changes, and
 * the timer is cancelled on reload and on destroy.
 */
package com.evvinex.caredroid.careapp.ui.cards.common.timebucket

import com.talmetec.amalia.ext.mainScope
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import com.evvinex.caredroid.ktx.whenLoggable
import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.common.PrettyCountdownTimer
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.joda.time.DateTime

abstract class TimeBucketPresenter(
        val enableEventProvider: Boolean = false
) : BasePersonCareDroidPresenter(enableEventProvider), CardConfigEmitter {

    /**
     * At most one countdown exists, because applyUpcomingTimer cancels the old one before it
     * creates a new one.
     */
    private var countDownTimer: PrettyCountdownTimer? = null
    /**
     * Handle to the running load, so that a newer loadData call can cancel it.
     */
    private var loadJob: Job? = null
    /**
     * Keyed by bucket id, and its order follows getTimeBucketData, which buildCardConfigList
     * relies on. A duplicate id keeps its first position but holds the later bucket.
     */
    val bucketsMap = LinkedHashMap<String, TimeBucketCardData>()

    /**
     * Builds single time bucket card.
     */
    abstract fun buildCard(bucket: TimeBucket): CardConfig

    /**
     * Provides the time buckets to display.
     */
    abstract suspend fun getTimeBucketData(): List<TimeBucket>

    /**
     * Reloads all time buckets and pushes their cards.
     */
    private fun loadData() {
        try {
            // Logs the method name at index 3 of the current stack trace. Any exception from this
            // is caught and only logged, so loading still goes on.
            val stackTraceElements = Thread.currentThread().stackTrace
            Jalvibex.log("loadData() invoked by " + stackTraceElements[3].methodName, JalvibexLogLevel.Debug)
        } catch (e: Exception) {
            whenLoggable("CZDb", "runSafely() - caught exception: $e")
        }

        // The old buckets and timer are dropped at once, before the new data arrives.
        bucketsMap.clear()
        cancelTimer()

        loadJob?.cancel()
        loadJob = this.mainScope.launch {
            val bucketList = getTimeBucketData()
            // A load cancelled by a newer loadData while suspended must not refill bucketsMap or
            // push cards.
            if (!isActive) return@launch

            // On an empty list, dismiss is pushed here and again by
            // pushDisplayTimeBucketCardsState below, since it finds no configs.
            if (bucketList.isEmpty()) {
                cancelTimer()
                this@TimeBucketPresenter.pushDismissCardState()
            } else {
                bucketList.forEach {
                    bucketsMap.put(it.id, TimeBucketCardData(it, buildCard(it)))
                }
            }

            // Also starts the countdown for the first upcoming bucket, because scheduleTimer
            // defaults to true.
            pushDisplayTimeBucketCardsState()
        }
    }

    /**
     * Calculates time until first upcoming bucket and pushes cards with remaining time.
     */
    private fun applyUpcomingTimer(bucket: TimeBucket) {
        cancelTimer()

        val bucketUntilTime = DateTime(bucket.stamp).millis
        val currentTime = DateTime.now().millis
        // For example, a stamp 90 s ahead gives diff = 90000 ms, counted down in 1000 ms ticks.
        // diff is negative if the stamp has already passed.
        val diff = bucketUntilTime - currentTime
        val countDownInterval = 1000L

        countDownTimer = object : PrettyCountdownTimer(applicationContext, diff, countDownInterval) {
            override fun onTick(millisUntilFinished: Long, formatted: String) {
                // A reload may have removed the bucket between ticks, and getBucketCardConfig
                // throws on a missing id.
                if (isBucketExists(bucket)) {
                    setBucketCardConfig(bucket, getBucketCardConfig(bucket)
                            .copy(subheading = applicationContext.getString(R.string.card_adherence_subheading_state_upcoming_countdown, formatted)))
                }
                // Each tick pushes the whole visible list again, so the new subheading is shown.
                if (buildCardConfigList().isNotEmpty()) {
                    this@TimeBucketPresenter.pushDisplayCardState(buildCardConfigList())
                }
            }

            override fun onFinish() {
                // Reloads only if this bucket is still present after any reload since the timer
                // started.
                if (bucketsMap.containsKey(bucket.id)) {
                    loadData()
                }
            }
        }.also {
            it.start()
        }
    }

    /**
     * Builds card config list for time buckets for which had to be displayed.
     */
    private fun buildCardConfigList(): List<CardConfig> {
        // For example, buckets A, B (upcoming with a remaining action) and C yield [A, B], and C
        // stays hidden while B keeps that flag.
        val cardConfigList = mutableListOf<CardConfig>()
        for (it in bucketsMap.values) {
            cardConfigList.add(it.cardConfig)
            if (it.bucket.isUpcomingBucketHasRemainingAction) break // We can display only one upcoming bucket
        }
        return cardConfigList
    }

    /**
     * Cancels the Count Down Timer if any is active.
     */
    fun cancelTimer() {
        // Does nothing when no timer is set.
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onPersonChanged(person: Person) {
        // Reloads only when fieldChanges is present and reports an id change; other field changes
        // keep the current cards.
        person.also {
            it.fieldChanges?.also { fieldChanges ->
                if (fieldChanges.personIdChanged) {
                    loadData()
                }
            }
        }
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        // Stops further ticks, so no state pushes or reloads happen after destroy.
        cancelTimer()
    }

    /***
     * If time buckets exist - then pushes display event, otherwise pushes dismiss event.
     * A new countdown timer for the first upcoming bucket is scheduled only when scheduleTimer is set.
     */
    fun pushDisplayTimeBucketCardsState(scheduleTimer: Boolean = true) {
        val cardConfigList = buildCardConfigList()
        if (cardConfigList.isNotEmpty()) {
            pushDisplayCardState(cardConfigList)
            // Only the first flagged bucket in map order gets a timer, and return ends the loop
            // after it. With scheduleTimer false, any existing timer keeps running.
            bucketsMap.values.forEach {
                if (it.bucket.isUpcomingBucketHasRemainingAction && scheduleTimer) {
                    applyUpcomingTimer(it.bucket)
                    return
                }
            }
        } else {
            pushDismissCardState()
        }
    }

    /**
     * getValue throws NoSuchElementException for an absent id, so callers check isBucketExists
     * first.
     */
    fun getBucketCardConfig(bucket: TimeBucket): CardConfig = bucketsMap.getValue(bucket.id).cardConfig

    fun setBucketCardConfig(bucket: TimeBucket, newCardConfig: CardConfig) {
        // A bucket whose id is not in the map is ignored without error.
        if (isBucketExists(bucket)) {
            bucketsMap.getValue(bucket.id).cardConfig = newCardConfig
        }
    }

    fun isBucketExists(bucket: TimeBucket): Boolean = bucketsMap.containsKey(bucket.id)

}
