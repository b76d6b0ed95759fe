/*
 * Lists the medication endpoint path and its print preview sub-paths, and maps a medication
 * response carrying calendar events, reminders, medications and a list-button object. The list
 * getters fall back to empty lists on missing keys, while the button getter passes null straight
 * through.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationsListButton;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MedicationContract
{

    public static final String ENTITY_PATH_MEDICATIONS                    = "medications";
    public static final String ENTITY_PATH_MEDICATIONS_PREVIEW_SCHEDULE   = "print_schedule";
    public static final String ENTITY_PATH_MEDICATIONS_PREVIEW_LIST       = "print_list";
    public static final String ENTITY_PATH_MEDICATIONS_PREVIEW_LIST_DETAILS = "print_list_detail";
    public static final String ENTITY_PATH_MEDICATIONS_PREVIEW_WALLET     = "print_wallet";


    public static final class Response
    {
        /**
         * The calendar-event and medication keys match those in CalendarEventsContract.Response,
         * so both response shapes read the same JSON fields.
         */
        public static final String TAG_CALENDAR_EVENTS          = "calendar_events";
        public static final String TAG_MEDICATION_REMINDERS     = "medication_reminders";
        public static final String TAG_MEDICATIONS              = "medications";
        public static final String TAG_MEDICATIONS_LIST_BUTTON  = "medications_list_button";

        @SerializedName(TAG_CALENDAR_EVENTS)
        public List<CalendarEvent> mCalendarEvents;

        @SerializedName(TAG_MEDICATIONS_LIST_BUTTON)
        public MedicationsListButton mMedicationsListButton;

        @SerializedName(TAG_MEDICATIONS)
        public List<Medication> mMedicationList;

        @SerializedName(TAG_MEDICATION_REMINDERS)
        public List<MedicationReminder> mReminderList;

        public List<CalendarEvent> getCalendarEvents()
        {
            // A null field yields a new empty list that is never stored, so additions to the
            // result are lost unless the field was already populated.
            return mCalendarEvents == null ? new ArrayList<>() : mCalendarEvents;
        }

        public List<Medication> getMedicationList()
        {
            return mMedicationList == null ? new ArrayList<>() : mMedicationList;
        }

        public List<MedicationReminder> getReminderList()
        {
            return mReminderList == null ? new ArrayList<>() : mReminderList;
        }

        public MedicationsListButton getMedicationsListButton()
        {
            // No default here: a response without the button key returns null, so callers must
            // check before use.
            return mMedicationsListButton;
        }
    }
}
