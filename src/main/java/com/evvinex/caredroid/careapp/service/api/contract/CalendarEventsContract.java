/*
 * Names the calendar-events path and maps a JSON response carrying calendar events and
 * medications. Its getters substitute empty lists when a key was absent, so callers can iterate
 * without null checks.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CalendarEventsContract
{
    public static final String ENTITY_PATH_CALENDAR_EVENTS = "calendar_events";

    public static final class Response
    {
        public static final String TAG_CALENDAR_EVENTS = "calendar_events";
        public static final String TAG_MEDICATIONS     = "medications";

        @SerializedName(TAG_CALENDAR_EVENTS)
        public List<CalendarEvent> mCalendarEvents;

        @SerializedName(TAG_MEDICATIONS)
        public List<Medication> mMedicationList;

        public List<CalendarEvent> getCalendarEvents()
        {
            // Returns a new empty list each time the field is null, and that list is not stored,
            // so adding to it changes nothing in the response.
            return mCalendarEvents == null ? new ArrayList<>() : mCalendarEvents;
        }

        public List<Medication> getMedicationList()
        {
            return mMedicationList == null ? new ArrayList<>() : mMedicationList;
        }
    }
}
