/*
 * Builds display text for a parent model's reminders. The constructor first groups the provider's
 * reminders by parsed recurrence rule, then turns each group into one readable line. consolidate
 * fills mConsolidatedReminders, and format reads it to fill mConsolidatedFormattedReminders, so
 * format must run after consolidate. Both clear their map first, so running them again rebuilds
 * the maps instead of appending to them.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Convenience model while rendering.
 *
 * @param <T> base model
 */
public class ExpandedReminder<T> {

    public final ReminderProvider<T> mReminderProvider;
    public final T mParent;

    /**
     * Keyed by EventRecurrence, so the grouping depends on that class's equals and hashCode
     * treating rules that parse alike as the same key.
     */
    public static class ConsolidatedReminders extends HashMap<EventRecurrence, BaseRemindersEdit.RemindAtList> { }
    public static class ConsolidatedFormattedReminders extends HashMap<String, BaseRemindersEdit.RemindAtList> { }

    public final ConsolidatedReminders mConsolidatedReminders = new ConsolidatedReminders();
    public final ConsolidatedFormattedReminders mConsolidatedFormattedReminders = new ConsolidatedFormattedReminders();

    public ExpandedReminder(Context context,
                     String remindLabel,
                     T parent,
                     ReminderProvider<T> reminderProvider) {
        mParent = parent;
        mReminderProvider = reminderProvider;

        consolidate();
        format(context, remindLabel);

    }

    private void consolidate() {
        mConsolidatedReminders.clear();
        final List<? extends Reminder> reminders = mReminderProvider.getReminders(mParent);
        for (Reminder reminder : reminders) {
            final EventRecurrence er = EventRecurrenceUtils.parseRRule(reminder.getRRule());
            BaseRemindersEdit.RemindAtList remindAtList;
            if (!mConsolidatedReminders.containsKey(er)) {
                remindAtList = new BaseRemindersEdit.RemindAtList();
            } else {
                remindAtList = mConsolidatedReminders.get(er);
            }
            remindAtList.add(reminder.getRemindAt());
            // The list is sorted after every add, so it stays in time order whatever order the
            // reminders arrive in.
            Collections.sort(remindAtList, new Formatter.TimeComparatorString());
            mConsolidatedReminders.put(er, remindAtList);
        }
    }

    private void format(Context context, String remindLabel) {
        mConsolidatedFormattedReminders.clear();

        final String partAt = context.getString(R.string.reminder_format_part_at);
        final String separator = context.getString(R.string.words_list_separator);
        for (EventRecurrence er : mConsolidatedReminders.keySet()) {
            final String formatted = EventRecurrenceUtils.formatRRule(context, er);
            // Rules that format to empty text, and groups with no times, are left out of the
            // formatted map.
            if (!TextUtils.isEmpty(formatted)) {
                final StringBuilder str = new StringBuilder(formatted);
                // Example: a group with times A and B, where A sorts first, yields the rule text,
                // the at word, A, the separator plus a space, B, and then the label when it is
                // non-empty.
                str.append(" ").append(partAt).append(" ");
                BaseRemindersEdit.RemindAtList remindAtList = mConsolidatedReminders.get(er);
                if (remindAtList != null && !remindAtList.isEmpty()) {
                    str.append(StringExt.join(remindAtList.getFormatted().iterator(), separator + " "));
                    if (!TextUtils.isEmpty(remindLabel)) {
                        str.append(" ").append(remindLabel);
                    }
                    // The map is keyed by the built text, so a later rule that formats to the same
                    // text replaces the earlier entry; HashMap iteration order decides which one
                    // comes later.
                    mConsolidatedFormattedReminders.put(str.toString(), remindAtList);
                }
            }
        }
    }

    public interface ReminderProvider<T> {
        /**
         * Returns all the reminders associated to this parent model.
         */
         List<? extends Reminder> getReminders(T parent);
    }
}
