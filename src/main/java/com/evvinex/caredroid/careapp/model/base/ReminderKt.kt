/*
 * Decides whether a reminder's recurrence can be handled: an empty rule counts as supported, and
 * otherwise the rule must recur daily or weekly with no end date.
 */
package com.evvinex.caredroid.careapp.model.base

import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence

val Reminder.isSupported: Boolean
    get() {
        if (rRule.isNotEmpty()) {
            val recurrenceRule = EventRecurrence()
            recurrenceRule.parse(rRule)
            // Only daily and weekly frequencies are supported
            var supported = recurrenceRule.freq == EventRecurrence.DAILY || recurrenceRule.freq == EventRecurrence.WEEKLY
            // A rule with an until bound is rejected even when it is daily or weekly.
            if (!recurrenceRule.until.isNullOrEmpty()) supported = false
            return supported
        } else {
            return true
        }
    }
