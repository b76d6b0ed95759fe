package com.evvinex.caredroid.careapp.ui.modules.calendar;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;

/**
 * Base of the calendar screens: while resumed it is registered with the CalendarController, and a
 * DELETE_EVENT (sent once CalendarEventDeleteAction has deleted an event) comes to
 * onCalendarEventDeleted with the event's local id.
 */
public abstract class CalendarDeleteManagerFragment extends BaseFragment implements CalendarController.EventHandler {

    @Override
    public void onResume() {
        super.onResume();
        CalendarController.getInstance().registerEventHandler(System.identityHashCode(this), this);
    }

    @Override
    public void onPause() {
        CalendarController.getInstance().deregisterEventHandler(System.identityHashCode(this));
        super.onPause();
    }

    @Override
    public void handleEvent(final CalendarController.EventInfo event) {
        if (event.eventType == CalendarController.DELETE_EVENT) {
            onCalendarEventDeleted(event.id);
        }
    }

    /**
     * Called when the event with this local id was deleted.
     */
    public void onCalendarEventDeleted(final long localId) {
    }
}
