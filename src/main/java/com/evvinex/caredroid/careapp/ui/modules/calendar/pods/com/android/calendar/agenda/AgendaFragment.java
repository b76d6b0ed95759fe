package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.DayListAdapter;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.EventLoader;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.EventViews;

/**
 * The agenda: the stored events from a month before to two months after the shown date, listed
 * by day (days without events left out). Tapping an event hands a VIEW_EVENT to the callback.
 */
public class AgendaFragment extends Fragment implements CalendarController.EventHandler {

    public static final String TAG = AgendaFragment.class.getSimpleName();

    private static final int DAYS_BEFORE = 31;
    private static final int DAYS_AFTER = 62;

    private CalendarController.EventHandler mCallback;
    private DayListAdapter mAdapter;
    private ListView mList;
    private int mJulianDay;
    private long mHighlightedEventId = -1L;

    public static AgendaFragment newInstance(Uri uri, long timeMillis) {
        final AgendaFragment fragment = new AgendaFragment();
        fragment.setArguments(EventViews.arguments(uri, timeMillis));
        return fragment;
    }

    public Uri getUri() {
        return getArguments() != null ? (Uri) getArguments().getParcelable(EventViews.KEY_URI) : null;
    }

    public void setCallback(CalendarController.EventHandler callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(inflater.getContext());
        mList.setId(android.R.id.list);
        mAdapter = new DayListAdapter();
        mList.setAdapter(mAdapter);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            final Object row = mAdapter.getItem(position);
            if (row instanceof CalendarEvent) {
                final CalendarEvent event = (CalendarEvent) row;
                final CalendarController.EventInfo info = new CalendarController.EventInfo();
                info.eventType = CalendarController.VIEW_EVENT;
                info.id = event.getLocalId();
                info.startTime = new Time();
                info.startTime.set(event.getStartMillis());
                info.endTime = new Time();
                info.endTime.set(event.getEndMillis());
                info.selectedTime = info.startTime;
                info.viewType = 4;
                if (mCallback != null) {
                    mCallback.handleEvent(info);
                } else {
                    CalendarController.getInstance().sendEvent(info);
                }
            }
        });
        mJulianDay = EventViews.julianDayOf(requireArguments().getLong(EventViews.KEY_TIME, System.currentTimeMillis()));
        return mList;
    }

    @Override
    public void onResume() {
        super.onResume();
        CalendarController.getInstance().registerEventHandler(System.identityHashCode(this), this);
        reload();
    }

    @Override
    public void onPause() {
        CalendarController.getInstance().deregisterEventHandler(System.identityHashCode(this));
        super.onPause();
    }

    private void reload() {
        if (mAdapter == null) {
            return;
        }
        final int start = mJulianDay - DAYS_BEFORE;
        final int end = mJulianDay + DAYS_AFTER;
        mAdapter.setEvents(EventLoader.loadEvents(getUri(), start, end), start, end, false);
        final int highlighted = mHighlightedEventId >= 0 ? mAdapter.positionOfEvent(mHighlightedEventId) : -1;
        if (highlighted >= 0) {
            mList.setItemChecked(highlighted, true);
            mList.setSelection(highlighted);
        } else {
            mList.setSelection(mAdapter.positionOfDay(mJulianDay));
        }
    }

    public void goTo(Time time, long eventId, boolean highlightEvent, boolean forceScroll) {
        mJulianDay = EventViews.julianDayOf(time.toMillis(true));
        if (getArguments() != null) {
            getArguments().putLong(EventViews.KEY_TIME, time.toMillis(true));
        }
        mHighlightedEventId = highlightEvent ? eventId : -1L;
        reload();
    }

    @Override
    public long getSupportedEventTypes() {
        return CalendarController.GO_TO;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventType == CalendarController.GO_TO && event.startTime != null) {
            goTo(event.startTime, event.id, false, false);
        }
    }

    @Override
    public void eventsChanged() {
        reload();
    }
}
