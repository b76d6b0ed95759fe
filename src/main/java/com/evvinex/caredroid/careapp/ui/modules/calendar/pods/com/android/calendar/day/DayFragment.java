package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.DayListAdapter;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.EventLoader;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.EventViews;

import java.util.Calendar;

/**
 * The day view (one day) or week view (seven days from the week's first day): each day with its
 * stored events, previous/next buttons moving by that many days. Tapping an event asks to view it
 * (VIEW_EVENT); a long press on a day asks to create an event on it (CREATE_EVENT_DIALOG).
 */
public class DayFragment extends Fragment implements CalendarController.EventHandler {

    public static final String TAG = DayFragment.class.getSimpleName();
    public static final String WEEK_TAG = DayFragment.class.getSimpleName() + ".week";

    private DayListAdapter mAdapter;
    private TextView mTitle;
    private int mStartJulianDay;

    public static DayFragment newInstance(Uri uri, long timeMillis, int numDays) {
        final DayFragment fragment = new DayFragment();
        final Bundle args = EventViews.arguments(uri, timeMillis);
        args.putInt(EventViews.KEY_NUM_DAYS, numDays);
        fragment.setArguments(args);
        return fragment;
    }

    public Uri getUri() {
        return getArguments() != null ? (Uri) getArguments().getParcelable(EventViews.KEY_URI) : null;
    }

    private int getNumDays() {
        return Math.max(1, requireArguments().getInt(EventViews.KEY_NUM_DAYS, 1));
    }

    /** The first day shown for a date: the day itself, or the first day of its week. */
    private int firstDayFor(int julianDay) {
        if (getNumDays() < 7) {
            return julianDay;
        }
        final Time time = EventViews.timeOfJulianDay(julianDay);
        final int firstWeekDay = Calendar.getInstance().getFirstDayOfWeek() - Calendar.SUNDAY;
        return julianDay - ((time.weekDay - firstWeekDay + 7) % 7);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout header = new LinearLayout(context);
        final Button previous = new Button(context);
        previous.setText("‹");
        previous.setOnClickListener(v -> show(mStartJulianDay - getNumDays()));
        final Button next = new Button(context);
        next.setText("›");
        next.setOnClickListener(v -> show(mStartJulianDay + getNumDays()));
        mTitle = new TextView(context);
        mTitle.setGravity(android.view.Gravity.CENTER);
        header.addView(previous);
        header.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        root.addView(header);
        final ListView list = new ListView(context);
        list.setId(android.R.id.list);
        mAdapter = new DayListAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            final Object row = mAdapter.getItem(position);
            if (row instanceof CalendarEvent) {
                final CalendarEvent event = (CalendarEvent) row;
                final Time start = new Time();
                start.set(event.getStartMillis());
                final Time end = new Time();
                end.set(event.getEndMillis());
                CalendarController.getInstance().sendEvent(CalendarController.VIEW_EVENT, start, end, start, event.getLocalId(),
                        getNumDays() < 7 ? 2 : 3, 0L);
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            final Object row = mAdapter.getItem(position);
            if (row instanceof Integer) {
                final Time day = EventViews.timeOfJulianDay((Integer) row);
                day.hour = 9;
                day.normalize(true);
                CalendarController.getInstance().sendEvent(CalendarController.CREATE_EVENT_DIALOG, day, day, day, -1L, 2, 0L);
                return true;
            }
            return false;
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mStartJulianDay = firstDayFor(EventViews.julianDayOf(requireArguments().getLong(EventViews.KEY_TIME, System.currentTimeMillis())));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        CalendarController.getInstance().registerEventHandler(System.identityHashCode(this), this);
        show(mStartJulianDay);
    }

    @Override
    public void onPause() {
        CalendarController.getInstance().deregisterEventHandler(System.identityHashCode(this));
        super.onPause();
    }

    private void show(int startJulianDay) {
        mStartJulianDay = startJulianDay;
        if (mAdapter == null) {
            return;
        }
        final int end = startJulianDay + getNumDays() - 1;
        mAdapter.setEvents(EventLoader.loadEvents(getUri(), startJulianDay, end), startJulianDay, end, true);
        final long startMillis = EventViews.timeOfJulianDay(startJulianDay).toMillis(true);
        final long endMillis = EventViews.timeOfJulianDay(end).toMillis(true);
        mTitle.setText(DateUtils.formatDateRange(getContext(), startMillis, endMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY));
    }

    public void goTo(Time goToTime, boolean animate, boolean forceScroll) {
        final int start = firstDayFor(EventViews.julianDayOf(goToTime.toMillis(true)));
        if (getArguments() != null) {
            getArguments().putLong(EventViews.KEY_TIME, goToTime.toMillis(true));
        }
        if (start != mStartJulianDay || forceScroll) {
            show(start);
        }
    }

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.GO_TO;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventType == CalendarController.GO_TO && event.startTime != null) {
            goTo(event.startTime, true, false);
        }
    }

    @Override
    public void eventsChanged() {
        show(mStartJulianDay);
    }
}
