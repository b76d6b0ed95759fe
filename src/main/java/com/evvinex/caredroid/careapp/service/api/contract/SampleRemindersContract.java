/*
 * Names the sample-reminders path and maps a response whose reminder list uses that same name as
 * its JSON key.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SampleRemindersContract
{
    public static final String ENTITY_PATH_SAMPLE_REMINDERS = "sample_reminders";

    public static class Response
    {
        @SerializedName(ENTITY_PATH_SAMPLE_REMINDERS)
        public List<SampleReminder> mReminders;

        public List<SampleReminder> getReminders()
        {
            // Unlike the other contracts, the empty fallback is stored here, so later calls return
            // and mutate the same list.
            if (mReminders == null)
            {
                mReminders = new ArrayList<>();
            }

            return mReminders;
        }
    }
}
