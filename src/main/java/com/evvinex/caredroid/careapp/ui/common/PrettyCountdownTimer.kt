package com.evvinex.caredroid.careapp.ui.common

import android.content.Context
import android.os.CountDownTimer

import com.evvinex.caredroid.careapp.R

import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder

open class PrettyCountdownTimer
/**
 * @param appContext The context used to get the time unit labels
 * *
 * @param millisInFuture The number of millis in the future from the call
 * *   to [.start] until the countdown is done and [.onFinish]
 * *   is called.
 * *
 * @param countDownInterval The interval along the way to receive
 * *   [.onTick] callbacks.
 */
(val appContext: Context, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    private val periodType: PeriodType = PeriodType.time()

    // Hours are the largest unit, so for example 90061000 ms formats as "25h 1m 1s" when the short
    // labels are h, m and s. Fields equal to zero are left out.
    override fun onTick(millisUntilFinished: Long) {
        val period = Period(millisUntilFinished)
        val durationString = period.normalizedStandard(periodType).toString(PeriodFormatterBuilder()
                .appendHours().appendSuffix(appContext.getString(R.string.time_unit_short_hour) + " ")
                .appendMinutes().appendSuffix(appContext.getString(R.string.time_unit_short_minute) + " ")
                .appendSeconds().appendSuffix(appContext.getString(R.string.time_unit_short_second))
                .toFormatter())
        // Subclasses override this overload to receive the formatted text.
        onTick(millisUntilFinished, durationString)
    }

    open fun onTick(millisUntilFinished: Long, formatted: String) { /* no op by default */
    }

    override fun onFinish() { /* no op by default */
    }
}
