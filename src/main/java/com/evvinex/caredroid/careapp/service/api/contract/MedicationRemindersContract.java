/*
 * Names the medication-reminders path and maps its response list, whose getter returns an empty
 * list instead of null when the key is missing.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MedicationRemindersContract {

    public static final String ENTITY_PATH_MEDICATION_REMINDERS = "medication_reminders";

    public static final class Response
    {
        public static final String TAG_MEDICATIONS_REMINDERS = "medication_reminders";


        @SerializedName(TAG_MEDICATIONS_REMINDERS)
        public List<MedicationReminder> mReminders;

        public List<MedicationReminder> getRemindersList()
        {
            // The fallback list is new on each call and is not kept in the field.
            return mReminders == null ? new ArrayList<>() : mReminders;
        }
    }
}
