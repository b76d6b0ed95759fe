package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the day and agenda views: a header per day, followed by that day's events (or, when
 * empty days are kept, a "No events" line).
 */
public class DayListAdapter extends BaseAdapter {

    private final List<Object> mRows = new ArrayList<>();

    /** Lays out the days from startJulianDay to endJulianDay with their events. */
    public void setEvents(List<CalendarEvent> events, int startJulianDay, int endJulianDay, boolean keepEmptyDays) {
        mRows.clear();
        for (int day = startJulianDay; day <= endJulianDay; day++) {
            final List<CalendarEvent> dayEvents = EventLoader.eventsOfDay(events, day);
            if (dayEvents.isEmpty() && !keepEmptyDays) {
                continue;
            }
            mRows.add(day);
            if (dayEvents.isEmpty()) {
                mRows.add(null);
            }
            mRows.addAll(dayEvents);
        }
        notifyDataSetChanged();
    }

    /** The row of the first event of the given day or, without one, the row of its header. */
    public int positionOfDay(int julianDay) {
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i) instanceof Integer && (Integer) mRows.get(i) >= julianDay) {
                return i;
            }
        }
        return mRows.size() - 1;
    }

    public int positionOfEvent(long eventId) {
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i) instanceof CalendarEvent && ((CalendarEvent) mRows.get(i)).getLocalId() == eventId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        final Object row = mRows.get(position);
        return row instanceof CalendarEvent ? ((CalendarEvent) row).getLocalId() : -1L - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object row = mRows.get(position);
        if (row instanceof CalendarEvent) {
            return EventViews.eventRow(parent.getContext(), (CalendarEvent) row, true);
        }
        final TextView text = new TextView(parent.getContext());
        final int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (row instanceof Integer) {
            final long millis = EventViews.timeOfJulianDay((Integer) row).toMillis(true);
            text.setText(DateUtils.formatDateTime(parent.getContext(), millis,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
            text.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            text.setText(R.string.pods_agenda_empty);
        }
        return text;
    }
}
