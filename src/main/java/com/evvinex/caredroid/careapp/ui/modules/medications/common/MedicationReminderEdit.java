package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;

/**
 * Edit cache of one medication's reminders: each reminder with its pending operation.
 */
public class MedicationReminderEdit extends BaseRemindersEdit<MedicationReminder> {
}
