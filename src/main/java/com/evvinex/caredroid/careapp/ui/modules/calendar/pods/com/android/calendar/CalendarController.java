package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hub of the calendar views: an event sent here (go to a date, view, create or edit an event,
 * events changed, title update) reaches each registered handler whose supported types include it.
 */
public class CalendarController {

    public static final long CREATE_EVENT = 1L;
    public static final long CREATE_EVENT_DIALOG = 1L << 1;
    public static final long VIEW_EVENT = 1L << 2;
    public static final long VIEW_EVENT_DETAILS = 1L << 3;
    public static final long EDIT_EVENT = 1L << 4;
    public static final long DELETE_EVENT = 1L << 5;
    public static final long GO_TO = 1L << 6;
    public static final long EVENTS_CHANGED = 1L << 7;
    public static final long UPDATE_TITLE = 1L << 8;

    /** Flag of GO_TO: the day was picked in a grid and should be shown on its own. */
    public static final long EXTRA_GOTO_DATE = 1L;
    /** Flag of UPDATE_TITLE: the visible range changed by scrolling. */
    public static final long EXTRA_DRAG = 0x10L;

    public interface EventHandler {
        long getSupportedEventTypes();

        void handleEvent(EventInfo event);

        void eventsChanged();
    }

    public static class EventInfo {
        public long eventType;
        public int viewType;
        public long id;
        public Time selectedTime;
        public Time startTime;
        public Time endTime;
        public long mFlags;

        @Override
        public String toString() {
            return "EventInfo{type=" + eventType + ", view=" + viewType + ", id=" + id + ", flags=" + mFlags + "}";
        }
    }

    private static CalendarController sInstance;

    private final Map<Integer, EventHandler> mHandlers = new LinkedHashMap<>();

    public static synchronized CalendarController getInstance() {
        if (sInstance == null) {
            sInstance = new CalendarController();
        }
        return sInstance;
    }

    public void registerEventHandler(int key, EventHandler handler) {
        mHandlers.put(key, handler);
    }

    public void deregisterEventHandler(int key) {
        mHandlers.remove(key);
    }

    public void deregisterEventHandler(EventHandler handler) {
        mHandlers.values().remove(handler);
    }

    public void sendEvent(long eventType, Time start, Time end, long eventId, int viewType) {
        sendEvent(eventType, start, end, start, eventId, viewType, 0L);
    }

    public void sendEvent(long eventType, Time start, Time end, Time selected, long eventId, int viewType, long extraLong) {
        final EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.startTime = start;
        info.endTime = end;
        info.selectedTime = selected;
        info.id = eventId;
        info.viewType = viewType;
        info.mFlags = extraLong;
        sendEvent(info);
    }

    public void sendEvent(EventInfo event) {
        // A copy, as a handler may register or leave while handling the event.
        final List<EventHandler> handlers = new ArrayList<>(mHandlers.values());
        for (EventHandler handler : handlers) {
            if (event.eventType == EVENTS_CHANGED) {
                handler.eventsChanged();
            } else if ((handler.getSupportedEventTypes() & event.eventType) != 0) {
                handler.handleEvent(event);
            }
        }
    }
}
