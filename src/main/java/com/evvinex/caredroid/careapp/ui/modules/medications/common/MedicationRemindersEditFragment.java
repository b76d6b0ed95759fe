/*
 * Lets the user edit a medication's dose reminders and writes the edits back to the medication.
 * fillCache gets the medication, from the parent fragment's Callbacks when they return one and
 * otherwise from the database by the id in the fragment's Uri. It then seeds the edit cache with
 * the medication's reminders marked UNCHANGED. ensureAction allows an edit only if the medication
 * is active, network editing is allowed and the medication is synced, and shows a one-time
 * override dialog for pharmacy-locked medications. resolveColorFromAction runs the same checks
 * silently to tint controls. resolveRemindersModifications applies the cache's CREATED, UPDATED
 * and DELETED entries to the medication's reminder list and saves the medication.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;


import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceSyncQuery;
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.util.Map;

public class MedicationRemindersEditFragment extends BaseRemindersEditFragment<Medication, MedicationReminder, MedicationReminderEdit> {

    public static final String TAG = MedicationRemindersEditFragment.class.getCanonicalName();

    /**
     * Starts as FALLBACK and is replaced in onCreate only when the parent fragment implements
     * Callbacks, so it is never null when fillCache runs.
     */
    public Callbacks mCallbacks = Callbacks.FALLBACK;
    /**
     * Set once the pharmacy override dialog has been shown. After that, ensureAction no longer
     * stops edits on a pharmacy-locked medication, and resolveRemindersModifications logs an extra
     * override analytics event for each applied change.
     */
    public boolean mOverrideRemindersDialogShown;
    /**
     * Set by fillCache. While it is null, ensureAction refuses every action without showing any
     * message.
     */
    public Medication mMedication;

    public static MedicationRemindersEditFragment newInstance(final Uri uri) {
        final MedicationRemindersEditFragment fragment = BaseFragment.setupInstance(new MedicationRemindersEditFragment(), uri);
        // Retaining the instance keeps mMedication and the override flag across configuration
        // changes such as rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public MedicationReminderEdit createCache() {
        return new MedicationReminderEdit();
    }

    @Override
    public MedicationReminder createReminder() {
        return MedicationReminder.create();
    }

    @Override
    public boolean ensureAction(final MedicationReminderEdit cache, final Action action) {
        // The overridden entry point always notifies, so a refused action shows a toast or the
        // pharmacy override dialog.
        return ensureAction(cache, action, true);
    }

    @Override
    public void fillCache(final MedicationReminderEdit editor) throws Exception {

        final MedicationDao dao = content().getBaseDao(Medication.class);

        // Clean the whole cache

        editor.clear();

        // Fill the loading cache

        if (mCallbacks.getMedication() == null) {
            // When the callbacks give no medication, it is looked up by its _id column using the
            // entity id carried in the fragment's Uri. If no row is found, mMedication stays null
            // and the cache stays empty.
            mMedication = OrmLiteUtils.query(dao, "_id", ModuleUri.getEntityId(getUri()));
        }
        else {
            mMedication = mCallbacks.getMedication();
        }

        if (mMedication != null) {

            for (final MedicationReminder reminder : mMedication.getReminders()) {

                // Skip reminders already present in the cache

                if (isReminderExists(editor, reminder)) {
                    continue;
                }

                // Ignore reminders whose label belongs to a reminder bucket

                if (ReminderBucket.getLabels().contains(reminder.getLabel())) {
                    continue;
                }

                // Loaded reminders start UNCHANGED, and only entries the editor later marks
                // otherwise are applied when saving.
                editor.put(reminder, new State(State.Operation.UNCHANGED));
            }
        }
    }

    @Override
    public int resolveColorFromAction(final Context context, final MedicationReminderEdit cache, final Action action) {

        // Stays 0 for an allowed action that is none of the four cases handled below.
        int color = 0;

        // Called without notify, so no toast or dialog appears and the pharmacy-lock check is
        // skipped. A locked but otherwise editable medication is therefore tinted as allowed.
        if (ensureAction(cache, action, false)) {
            switch (action) {
                case CREATE_TIME:
                    color = CareDroidTheme.getInstance().getColorAccent();
                    break;

                case REMOVE_TIME:
                case EDIT_TIME:
                case EDIT_FREQUENCY:
                    color = CareDroidTheme.getInstance().getPrimaryColor();
                    break;

                default:
                    break;
            }
        }
        else {
            color = context.getResources().getColor(R.color.grey_500);
        }

        return color;
    }

    @Override
    public boolean resolveRemindersModifications(final Medication entity, final boolean hasEdited) throws Exception {

        // Without a loader there is no edit cache, so nothing is applied and false is returned.
        if (mRemindersLoader == null) {
            return false;
        }

        boolean hasChangedOrCreated = false;
        final MedicationReminderEdit editor = mRemindersLoader.getEditCache();

        // Cache is empty, data themselves have not changed

        if (editor.isEmpty()) {
            return false;
        }

        // Consolidate on demand only

        if (hasEdited) {
            editor.consolidate();
        }

        final MedicationDao medicationDao = (MedicationDao) Content.get().getSyncableDao(Medication.class, false);

        // The prompt flag is cleared on the entity here, but it is only persisted if at least one
        // entry below makes the method save the medication.
        if (entity.isLockedByPharmacy()) {
            entity.setShowMedRemindersPrompt(false);
        }

        final MedicationReminderList medicationReminders = entity.getReminders();

        // Apply each edited reminder to the medication

        for (final Map.Entry<MedicationReminder, State> editEntry : editor.entrySet()) {

            final MedicationReminder reminder = editEntry.getKey();
            final State.Operation operation = editEntry.getValue().getOperation();

            switch (operation) {
                case CREATED:

                    // Set the reminder as created

                    reminder.setEdition(new State(State.Operation.CREATED));

                    // Set reminder link data

                    reminder.setPersonId(entity.getPersonId());
                    reminder.setCreatedAt(DateUtils.getTimeNowUTCStr());
                    // A new reminder starts at the beginning of today in the person's own time
                    // zone, as given by the loader's person settings.
                    reminder.setStartsAt(DateUtils.getServerDateTimeAtStartOfDay(mRemindersLoader.getPersonSettings().getTimeZone()));

                    // Add the created reminder to the reminders list of the medication

                    medicationReminders.add(reminder);

                    // Mark the reminders link as changed

                    entity.setRemindersLinkChanged(true);
                    // Any applied entry makes the method save the medication after the loop and
                    // return true.
                    hasChangedOrCreated = true;

                    Analytics.getInstance().trackModuleEvent("Item added", "Medication reminder");
                    if (mOverrideRemindersDialogShown) {
                        Analytics.getInstance().trackEvent(Analytics.Event.builder()
                            .featureUsed("Med reminder override")
                            .action("Add").build());
                    }
                    break;

                case UPDATED:

                    // Find the reminder by its id

                    final MedicationReminder updatedReminder = medicationReminders.getById(reminder.getId());

                    // Handle odd case where no reminder with the specified id could be found

                    if (updatedReminder == null) {
                        // Throwing here leaves unsaved any changes that earlier entries already
                        // made to entity, because the save only happens after the loop.
                        throw new Exception("Unable to find a reminder associated with the specified id");
                    }

                    // Update the reminder fields

                    updatedReminder.setEdition(new State(State.Operation.UPDATED));
                    // Only the time and the recurrence rule are copied from the edited copy onto
                    // the stored reminder, and its start is reset to the beginning of today in the
                    // person's time zone.
                    updatedReminder.setRemindAt(reminder.getRemindAt());
                    updatedReminder.setRRule(reminder.getRRule());
                    updatedReminder.setStartsAt(DateUtils.getServerDateTimeAtStartOfDay(mRemindersLoader.getPersonSettings().getTimeZone()));

                    // Mark the reminders link as changed

                    entity.setRemindersLinkChanged(true);
                    hasChangedOrCreated = true;

                    Analytics.getInstance().trackModuleEvent("Item edited", "Medication reminder");
                    if (mOverrideRemindersDialogShown) {
                        Analytics.getInstance().trackEvent(Analytics.Event.builder()
                            .featureUsed("Med reminder override")
                            .action("Edit").build());
                    }
                    break;

                case DELETED:

                    // Find the reminder by its id

                    final MedicationReminder deletedReminder = medicationReminders.getById(reminder.getId());

                    // Handle odd case where no reminder with the specified id could be found

                    if (deletedReminder == null) {
                        throw new Exception("Unable to find a reminder associated with the specified id");
                    }

                    // Set the reminder as deleted

                    deletedReminder.setEdition(new State(State.Operation.DELETED));

                    // Mark the reminders link as changed

                    entity.setRemindersLinkChanged(true);
                    // The reminder is not removed from the list; the deletion is carried only by
                    // its DELETED state when the medication is saved.
                    hasChangedOrCreated = true;

                    Analytics.getInstance().trackModuleEvent("Item removed", "Medication reminder");
                    if (mOverrideRemindersDialogShown) {
                        Analytics.getInstance().trackEvent(Analytics.Event.builder()
                            .featureUsed("Med reminder override")
                            .action("Delete").build());
                    }
                    break;

                // UNCHANGED entries fall through with no effect.
                default:
            }
        }

        // Save medication locally

        if (hasChangedOrCreated) {
            // The adherence sync period is reset before the medication is written through the
            // syncable DAO.
            AdherenceSyncQuery.INSTANCE.resetSyncPeriod(true);
            medicationDao.createOrUpdate(entity);
        }

        return hasChangedOrCreated;
    }

    private void showOverrideRemindersDialog() {
        // The flag is set before the dialog appears, so cancelling the dialog still counts as the
        // override having been shown.
        mOverrideRemindersDialogShown = true;
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.module_medication_reminder_edit_pharmacy_override_message)
                .setCancelable(true)
                .setPositiveButton(R.string.module_medication_reminder_edit_pharmacy_override_bton, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Checks run in a fixed order and the first failure picks the message: inactive medication,
     * then network editing not allowed, then medication not synced (no server id, or dirty). The
     * pharmacy-lock check applies only when notify is true. It shows the override dialog and
     * refuses that one action with code -1, which means no toast is shown. Example: for a locked,
     * active, synced medication, the first tap is refused and the next one is allowed, because the
     * dialog flag is then set.
     */
    private boolean ensureAction(final MedicationReminderEdit cache, final Action action, final boolean notify) {

        boolean isEnsured = false;

        if (mMedication != null) {
            int code = 0;

            if (!mMedication.isActive()) {
                code = R.string.module_medication_reminder_edit_change_not_active;
            }
            else if (!UiUtils.allowNetworkEdition()) {
                code = R.string.module_medication_reminder_edit_change_not_network;
            }
            else if (TextUtils.isEmpty(mMedication.getId()) || mMedication.isDirty()) {
                code = R.string.module_medication_reminder_edit_change_not_sync;
            }
            else if (notify && mMedication.mLockedByPharmacy && mMedication.mShowMedRemindersPrompt && !mOverrideRemindersDialogShown) {
                showOverrideRemindersDialog();
                code = -1;
            }

            isEnsured = code == 0;

            if (notify && code != 0 && code != -1) {
                CareDroidToast.showText(getActivity(), code, CareDroidToast.Style.ALERT);
            }
        }

        return isEnsured;
    }

    //region => CALLBACKS

    public interface Callbacks {

        /**
         * Used when the parent fragment does not implement Callbacks. Whenever getMedication
         * returns null, fillCache queries the database instead.
         */
        Callbacks FALLBACK = MedicationDefaults::nullMedication;

        Medication getMedication();
    }

    //endregion
}
