/*
 * Maps a row in medications_reminders that links a person to a medication, a reminder, or both.
 * ORMLite auto-creates and auto-refreshes the foreign medication and reminder, while the person is
 * kept by its id column alone. The constructor copies each linked object's non-empty id into a
 * server-id column and takes the active flag from the medication.
 */
package com.evvinex.caredroid.careapp.model;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MedicationsRemindersDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = MedicationsRemindersDao.class, tableName = "medications_reminders")
public class MedicationsReminders extends BaseCachedModel {

    public static final String PERSON_ID = "person_id";
    public static final String MEDICATION_ID = "medication_id";
    public static final String MEDICATION_SERVER_ID = "medication_server_id";
    public static final String MEDICATION_IS_REALLY_ACTIVE = "medication_is_really_active";
    public static final String REMINDERS_ID = "reminder_id";
    public static final String REMINDERS_SERVER_ID = "reminder_server_id";

    /**
     * Without foreignAutoRefresh, a loaded person carries only its id until it is refreshed.
     */
    @DatabaseField(columnName = PERSON_ID, foreign = true)
    Person mPerson;

    @DatabaseField(columnName = MEDICATION_ID, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    Medication mMedication;

    @DatabaseField(columnName = REMINDERS_ID, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    MedicationReminders mReminder;

    @DatabaseField(columnName = MEDICATION_SERVER_ID)
    String mMedicationServerId;

    @DatabaseField(columnName = REMINDERS_SERVER_ID)
    String mReminderServerId;

    @DatabaseField(columnName = MEDICATION_IS_REALLY_ACTIVE)
    boolean mIsReallyActive;

    MedicationsReminders() {
        // Necessary
    }

    MedicationsReminders(final Person person, final Medication medication, final MedicationReminders reminder) {
        mPerson = person;
        mMedication = medication;
        mReminder = reminder;
        // A null medication, or one whose getId() is null or empty, stores null here; the reminder
        // line below follows the same rule.
        mMedicationServerId = medication != null && !TextUtils.isEmpty(medication.getId()) ? medication.getId() : null;
        mReminderServerId = reminder != null && !TextUtils.isEmpty(reminder.getId()) ? reminder.getId() : null;
        // With no medication, as in the reminder-only create, the row is marked active.
        mIsReallyActive = (medication != null) ? medication.isReallyActive() : true;
    }

    @Override
    public void setParentLocalId(Reference reference) {
    }

    public static MedicationsReminders create(final Person person, final Medication medication) {
        return new MedicationsReminders(person, medication, null);
    }

    public static MedicationsReminders create(final Person person, final MedicationReminders reminder) {
        return new MedicationsReminders(person, null, reminder);
    }

    public static MedicationsReminders create(final Person person, final Medication medication, final MedicationReminders reminder) {
        return new MedicationsReminders(person, medication, reminder);
    }

    public Person getPerson() {
        return mPerson;
    }

    public Medication getMedication() {
        return mMedication;
    }

    public MedicationReminders getReminder() {
        return mReminder;
    }

    /**
     * Only the object reference changes; mReminderServerId keeps the value taken at construction.
     */
    public void setReminder(MedicationReminders reminder) {
        mReminder = reminder;
    }

}
