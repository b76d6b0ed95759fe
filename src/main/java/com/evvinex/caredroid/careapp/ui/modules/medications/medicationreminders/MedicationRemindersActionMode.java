package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class MedicationRemindersActionMode extends EntityDeleteActionMode<Medication> {

    /**
     * @param activity the activity
     * @param uri      the uri handed to the delete action
     */
    public MedicationRemindersActionMode(Activity activity, Uri uri) {
        super(activity);
        // Only the delete action differs from the base action mode; the uri given here is passed
        // to MedicationReminderDeleteAction unchanged.
        setEntityAction(new MedicationReminderDeleteAction(activity, uri));
    }
}
