package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.EventLoader;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.EventViews;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

import java.util.List;

/**
 * The month view: a scrolling list of weeks, each day showing its number and the titles of its
 * stored events. Tapping a day selects it and asks (GO_TO) for that day on its own; scrolling
 * reports the visible range (UPDATE_TITLE with the drag flag).
 */
public class MonthByWeekFragment extends ListFragment implements CalendarController.EventHandler {

    public static final String TAG = MonthByWeekFragment.class.getSimpleName();

    private static final int EVENTS_PER_DAY = 3;

    private final SparseArray<List<CalendarEvent>> mWeekEvents = new SparseArray<>();
    private WeeksAdapter mAdapter;
    private int mSelectedJulianDay;
    private int mTodayJulianDay;

    public static MonthByWeekFragment newInstance(Uri uri, long timeMillis) {
        final MonthByWeekFragment fragment = new MonthByWeekFragment();
        fragment.setArguments(EventViews.arguments(uri, timeMillis));
        return fragment;
    }

    public Uri getUri() {
        return getArguments() != null ? (Uri) getArguments().getParcelable(EventViews.KEY_URI) : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MonthListView list = new MonthListView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setDivider(null);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new WeeksAdapter();
        setListAdapter(mAdapter);
        final long time = requireArguments().getLong(EventViews.KEY_TIME, System.currentTimeMillis());
        mSelectedJulianDay = EventViews.julianDayOf(time);
        // Posted: inside the calendar screen the view is not yet attached here, and a selection made
        // in the detached list's touch mode is dropped at its first layout in the window's mode.
        final int position = MonthListView.weekPosition(mSelectedJulianDay);
        view.post(() -> ((MonthListView) view).setSelection(position));
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    reportVisibleRange();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mTodayJulianDay = EventViews.julianDayOf(System.currentTimeMillis());
        CalendarController.getInstance().registerEventHandler(System.identityHashCode(this), this);
        eventsChanged();
    }

    @Override
    public void onPause() {
        CalendarController.getInstance().deregisterEventHandler(System.identityHashCode(this));
        super.onPause();
    }

    private void reportVisibleRange() {
        final MonthListView list = (MonthListView) getListView();
        final Time start = EventViews.timeOfJulianDay(list.getUpperLeftJulianDay());
        final Time end = EventViews.timeOfJulianDay(list.getBottomRightJulianDay());
        final Time selected = EventViews.timeOfJulianDay(mSelectedJulianDay);
        CalendarController.getInstance().sendEvent(CalendarController.UPDATE_TITLE, start, end, selected, -1L, 0,
                CalendarController.EXTRA_DRAG);
    }

    public void goTo(long timeMillis, boolean animate, boolean setSelected, boolean forceScroll) {
        final int julianDay = EventViews.julianDayOf(timeMillis);
        if (setSelected) {
            mSelectedJulianDay = julianDay;
        }
        if (getView() != null) {
            final int position = MonthListView.weekPosition(julianDay);
            if (animate) {
                getListView().smoothScrollToPosition(position);
            } else {
                getListView().setSelection(position);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectedDay(Time selectedTime) {
        mSelectedJulianDay = Calendars.getJulianDay(selectedTime);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.GO_TO;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventType == CalendarController.GO_TO && event.selectedTime != null && event.viewType != 0) {
            goTo(event.selectedTime.toMillis(true), true, true, false);
        }
    }

    @Override
    public void eventsChanged() {
        mWeekEvents.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private List<CalendarEvent> eventsOfWeek(int position) {
        List<CalendarEvent> events = mWeekEvents.get(position);
        if (events == null) {
            final int start = MonthListView.weekStartJulianDay(position);
            events = EventLoader.loadEvents(getUri(), start, start + 6);
            mWeekEvents.put(position, events);
        }
        return events;
    }

    private void onDayClicked(int julianDay) {
        mSelectedJulianDay = julianDay;
        mAdapter.notifyDataSetChanged();
        final Time day = EventViews.timeOfJulianDay(julianDay);
        CalendarController.getInstance().sendEvent(CalendarController.GO_TO, day, day, day, -1L, 0,
                CalendarController.EXTRA_GOTO_DATE);
    }

    private class WeeksAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MonthListView.WEEK_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return MonthListView.weekStartJulianDay(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            final LinearLayout week = new LinearLayout(context);
            week.setOrientation(LinearLayout.HORIZONTAL);
            final int start = MonthListView.weekStartJulianDay(position);
            final List<CalendarEvent> events = eventsOfWeek(position);
            for (int i = 0; i < 7; i++) {
                final int julianDay = start + i;
                final LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setMinimumHeight(Math.round(64 * context.getResources().getDisplayMetrics().density));
                if (julianDay == mSelectedJulianDay) {
                    cell.setBackgroundColor(Color.rgb(0xE3, 0xEE, 0xFA));
                }
                final Time time = EventViews.timeOfJulianDay(julianDay);
                final TextView number = new TextView(context);
                number.setGravity(Gravity.CENTER_HORIZONTAL);
                number.setText(time.monthDay == 1 ? (time.monthDay + "/" + (time.month + 1)) : String.valueOf(time.monthDay));
                if (julianDay == mTodayJulianDay) {
                    number.setTypeface(Typeface.DEFAULT_BOLD);
                }
                cell.addView(number);
                final List<CalendarEvent> dayEvents = EventLoader.eventsOfDay(events, julianDay);
                for (int e = 0; e < dayEvents.size() && e < EVENTS_PER_DAY; e++) {
                    final TextView row = EventViews.eventRow(context, dayEvents.get(e), false);
                    row.setTextSize(10);
                    cell.addView(row);
                }
                cell.setOnClickListener(v -> onDayClicked(julianDay));
                week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            return week;
        }
    }
}
