/*
 * Holds reminders being edited, each mapped to its edit State, and iterates them sorted by time.
 * consolidate drops newly created duplicates of a recurrence and time pair. isChanged reports
 * whether any reminder is not UNCHANGED. getNextAvailableReminder proposes the first preset hour
 * not yet used. Every loop here goes through the overridden entrySet.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseRemindersEdit<T extends Reminder> extends LinkedHashMap<T, State> {

    public static final int[] DEFAULT_REMIND_AT_VALUES = {9, 12, 18, 22};
    /**
     * Only slots 0 to 13 are filled, with hours 8 to 21; slots 14 to 23 keep 0, which format turns
     * into "00:00".
     */
    public static final int[] REMIND_AT_HOURS_BASED = new int[24];

    static {
        for (int i = 8, count = 0; i <= 21; i++, count++) {
            REMIND_AT_HOURS_BASED[count] = i;
        }
    }

    public enum Sort {
        TIME;
    }

    public static class RemindAtList extends LinkedList<String> {

        public final Formatter.CZFormatter mFormatter = Formatter.CZFormatter.getInstance();
        public RemindAtList mFormattedList;

        /**
         * Built on the first call and then reused, so strings added to this list afterwards do not
         * appear in the formatted copy.
         */
        public RemindAtList getFormatted() {
            if (null == mFormattedList) {
                mFormattedList = new RemindAtList();
                for (final String remindAt : this) {
                    mFormattedList.add(mFormatter.formatTimeFrom24H(remindAt));
                }
            }
            return mFormattedList;
        }
    }

    public Sort mSort;

    public BaseRemindersEdit() {
        this(Sort.TIME);
    }

    public BaseRemindersEdit(Sort sort) {
        mSort = sort;
    }

    public static String format(int hour) {
        // Hour 9 gives "09:00", the form that containsReminder compares against.
        return String.format("%02d:00", hour);
    }

    public void consolidate() {
        // consolidate UI
        // we need to avoid duplication of [repeat,hour]
        // in such case we must remove the one tag as newly created
        final Map<EventRecurrence, RemindAtList> cache = new HashMap<EventRecurrence, RemindAtList>();
        // entrySet returns a new set, so remove() inside this loop does not disturb the iteration.
        // A repeated pair is removed only if its state is CREATED; otherwise it stays in the map,
        // and its time is not listed twice.
        for (final Map.Entry<T, State> item : this.entrySet()) {
            final State state = item.getValue();
            final T reminder = item.getKey();
            final EventRecurrence recurrence = EventRecurrenceUtils.parseRRule(reminder.getRRule());
            final RemindAtList list;
            if (cache.containsKey(recurrence)) {
                list = cache.get(recurrence);
                if (list.contains(reminder.getRemindAt())) {
                    // already exists
                    // then remove just created
                    if (state.getOperation() == State.Operation.CREATED) {
                        remove(reminder);
                    }
                } else {
                    list.add(reminder.getRemindAt());
                }
            } else {
                list = new RemindAtList();
                list.add(reminder.getRemindAt());
            }
            cache.put(recurrence, list);
        }
    }

    public boolean containsReminder(final String remindAt) {
        if (this.size() > 0) {
            for (final Map.Entry<T, State> item : entrySet()) {
                final T reminder = item.getKey();
                if (android.text.TextUtils.equals(reminder.getRemindAt(), remindAt)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Set<java.util.Map.Entry<T, State>> entrySet() {
        // Sorts a copy of the entries and keeps that order in a LinkedHashSet; the map's own order
        // is untouched, and removing from the returned set does not change the map.
        final List<Map.Entry<T, State>> entries = new ArrayList<Map.Entry<T, State>>(super.entrySet());
        if (Sort.TIME == mSort) {
            Collections.sort(entries, new Formatter.TimeComparator());
        }
        return new LinkedHashSet<Map.Entry<T, State>>(entries);
    }

    public String getNextAvailableReminder(boolean hoursBased) {
        return getNextAvailableReminder(hoursBased ? REMIND_AT_HOURS_BASED : DEFAULT_REMIND_AT_VALUES);
    }

    public boolean isChanged() {
        for (final Map.Entry<T, State> item : this.entrySet()) {
            final State state = item.getValue();
            if (state.getOperation() != State.Operation.UNCHANGED) {
                return true;
            }
        }
        return false;
    }

    private String getNextAvailableReminder(int[] remindValues) {
        String nextRemindTime = null;
        // With presets 9, 12, 18 and 22 and reminders at 09:00 and 12:00, the result is "18:00".
        // If every preset is taken, the last one, "22:00", is returned; the fallback applies only
        // to an empty array.
        for (final int value : remindValues) {
            nextRemindTime = format(value);
            if (!containsReminder(nextRemindTime)) {
                break;
            }
        }
        return TextUtils.isEmpty(nextRemindTime) ? format(DEFAULT_REMIND_AT_VALUES[0]) : nextRemindTime;
    }
}
