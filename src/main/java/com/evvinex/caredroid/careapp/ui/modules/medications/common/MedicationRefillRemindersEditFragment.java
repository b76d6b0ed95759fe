/*
 * Lets the user add, edit or remove a single refill reminder calendar event for a medication, and
 * later save that change. The medication comes from a parent fragment that implements Callbacks.
 * refreshView loads the linked event through an asynchronous content restore, and the result
 * arrives in onRestoreEvent. Clicks pass through ensureEdition, then open RefillReminderEditDialog
 * or a delete confirmation, and the choice is recorded in the shared RefillReminderEdit state. The
 * host calls resolveRefillReminderModification to write the calendar event and the medication and
 * to send analytics, after which a successful save returns the state to UNCHANGED.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.LocalLink;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONObject;

public class MedicationRefillRemindersEditFragment extends BaseFragment implements RefillReminderEditDialog.ReminderSetListener {

    public static final String TAG = MedicationRefillRemindersEditFragment.class.getSimpleName();

    /**
     * Key used to find and replace an already open edit dialog in the child fragment manager.
     */
    public static final String TAG_REFILL_REMINDER_DIALOG = Authorities.createKeyConst(TAG, "refillReminderDialog");

    /**
     * Matched in onRestoreEvent so that only the restore started by refreshView updates this
     * fragment.
     */
    public static final int REFILL_REMINDER_LOADER_ID = Authorities.createLoaderId(TAG, "refillReminder.loader.id");

    @BindView(R.id.refill_reminders_edit_button)
    public TextView mRefillReminderAddButton;

    @BindView(R.id.refill_reminder_edit_text_container)
    public RelativeLayout mRefillReminderTextContainer;

    @BindView(R.id.refill_reminder_edit_text)
    public SpannableTextView mRefillReminderText;

    @BindView(R.id.refill_reminder_delete_icon)
    public ImageView mRefillReminderDeleteIcon;

    /**
     * Holds the medication, the loaded calendar event and the pending operation state. Clicks,
     * dialog callbacks, UI updates and the save step all share it.
     */
    public RefillReminderEdit mRefillReminderEdit;

    /**
     * Starts as FALLBACK, whose null medication makes refreshView do nothing and makes
     * ensureEdition refuse edits. This lasts until onCreate finds a parent fragment that
     * implements Callbacks.
     */
    public Callbacks mCallbacks = Callbacks.FALLBACK;

    /**
     * Set once the pharmacy override dialog has been shown. It lets later ensureEdition calls pass
     * and makes resolveRefillReminderModification send the override analytics event. Nothing here
     * resets it.
     */
    public boolean mOverrideDialogShown;

    public interface Callbacks {

        Medication getMedication();

        Callbacks FALLBACK = new Callbacks() {
            @Override
            public Medication getMedication() {
                return null;
            }
        };
    }

    /**
     * Retaining the instance keeps mRefillReminderEdit and mOverrideDialogShown across
     * configuration changes, because onCreate, which builds the edit state, runs only once for a
     * retained fragment.
     */
    public static MedicationRefillRemindersEditFragment newInstance(Uri uri) {
        MedicationRefillRemindersEditFragment fragment = MedicationRefillRemindersEditFragment.setupInstance(new MedicationRefillRemindersEditFragment(), uri);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_refill_reminders;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup attributes
        mRefillReminderEdit = new RefillReminderEdit(getActivity().getApplicationContext());

        // Setup callbacks
        if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bound views exist by this point, so the reminder can be loaded and drawn.
        refreshView();
    }

    /**
     * Shared by the add button and the reminder text. Opens the edit dialog filled with the stored
     * rule and description, or with a daily rule every 30 days and an empty description when no
     * reminder is set.
     */
    @OnClick({R.id.refill_reminders_edit_button, R.id.refill_reminder_edit_text_container})
    public void refillReminderAddButtonClicked() {
        // Handle edition control
        if (!ensureEdition(mRefillReminderEdit)) {
            return;
        }
        // Setup dialog
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Check for previous dialog, remove if found
        RefillReminderEditDialog dialog = (RefillReminderEditDialog) fragmentManager.findFragmentByTag(TAG_REFILL_REMINDER_DIALOG);
        // A leftover dialog is detached from this listener before it is removed, so it cannot
        // deliver a second onDoneClicked.
        if (dialog != null) {
            dialog.setListener(null);
            transaction.remove(dialog);
        }
        // The back stack entry lets Back dismiss the dialog by popping this transaction.
        transaction.addToBackStack(null);

        // Retrieve data for reminder
        LocalDate date = mRefillReminderEdit.getDate();
        LocalTime time = mRefillReminderEdit.getTime();
        CalendarEvent reminder = mRefillReminderEdit.getCalendarEvent();
        // Setup default reminder (every 30 days)
        String rrule = "FREQ=DAILY;INTERVAL=30";
        String description = "";
        // Retrieve previous set reminder
        if (mRefillReminderEdit.isRefillReminderSet()) {
            rrule = reminder.getRRule();
            description = reminder.getDescription();
        }

        // Launch dialog
        RefillReminderEditDialog refillReminderDialog = RefillReminderEditDialog.newInstance(date, time, rrule, description);
        refillReminderDialog.setListener(this);
        // show commits the transaction, which also carries out the removal of any earlier dialog.
        refillReminderDialog.show(transaction, TAG_REFILL_REMINDER_DIALOG);
    }

    /**
     * A reminder still in CREATED state skips the edition check as well as the confirmation. Any
     * other reminder must pass ensureEdition and then a confirmation titled with its recurrence
     * text.
     */
    @OnClick(R.id.refill_reminder_delete_icon)
    public void deleteRefillReminderClicked() {
        // A newly created reminder is removed without confirmation
        if (mRefillReminderEdit.mState == State.Operation.CREATED) {
            deleteRefillReminder();
            return;
        }

        // Handle edition control
        if (!ensureEdition(mRefillReminderEdit)) {
            return;
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String recurrence = getRefillReminderDisplayText(mRefillReminderEdit.getCalendarEvent().getRRule());
        builder.setTitle(recurrence);
        builder.setMessage(R.string.reminder_dialog_delete_msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRefillReminder();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // OK deletes; Cancel only dismisses and leaves the edit state as it was.
        builder.create().show();
    }

    /**
     * Only records the pending deletion in the edit state and redraws; the DAOs are not touched
     * until resolveRefillReminderModification.
     */
    private void deleteRefillReminder() {
        // Remove existing information
        mRefillReminderEdit.deleteRefillReminder();
        // Update UI
        updateRefillReminderUi();
    }

    /**
     * Receives the dialog result and checks ensureEdition again before recording it in the edit
     * state and redrawing.
     */
    @Override
    public void onDoneClicked(LocalDate dateTime, LocalTime time, String rrule, String description) {
        // Early exit on edition control
        if (!ensureEdition(mRefillReminderEdit)) {
            return;
        }
        mRefillReminderEdit.createOrUpdateRefillReminder(dateTime, time, rrule, description);
        updateRefillReminderUi();
    }

    public boolean isChanged() {
        // True for any pending operation, such as CREATED, UPDATED or DELETED, so a host can tell
        // whether resolveRefillReminderModification has work to do.
        return mRefillReminderEdit.mState != State.Operation.UNCHANGED;
    }

    /**
     * Does nothing unless ensureView() passes and a medication is available. If the medication
     * links an event id, the UI update waits for the asynchronous restore answered in
     * onRestoreEvent. Otherwise the UI reflects the current edit state at once.
     */
    public void refreshView() {
        if (ensureView()) {
            Medication medication = mCallbacks.getMedication();
            if (medication != null) {
                mRefillReminderEdit.setMedication(medication);
                String refillReminderId = medication.getLinks().mRefillReminderCalenderEventId;
                if (!TextUtils.isEmpty(refillReminderId)) {
                    try {
                        // Prepare loader
                        CalendarEventDao dao = Content.get().getBaseDao(CalendarEvent.class);
                        QueryBuilder<CalendarEvent, Long> builder = dao.queryBuilder();
                        // First alternative: the non-deleted event with the linked id.
                        Where<CalendarEvent, Long> where = builder.where()
                                .eq("id", refillReminderId)
                                .and()
                                .eq("is_deleted", false);
                        // Also match the local copy through its foreign link id
                        LocalLink refillReminderLink = medication.getLocalLinks().getRefillReminderLink();
                        if (refillReminderLink != null) {
                            String foreignLinkId = refillReminderLink.getForeignLink();
                            // The local link holds the uuid that resolveRefillReminderModification
                            // puts on both the event and the medication, so the event can also be
                            // matched through that shared value.
                            if (!TextUtils.isEmpty(foreignLinkId)) {
                                where.or()
                                        .eq("foreign_link_id", foreignLinkId)
                                        .and()
                                        .eq("is_deleted", false);
                            }
                        }
                        // The result comes back as a RestoreContentEvent carrying
                        // REFILL_REMINDER_LOADER_ID.
                        content().edit().restore(REFILL_REMINDER_LOADER_ID, CalendarEvent.class, builder, null);
                    } catch (Exception e) {
                        // A query failure is only reported, and the UI keeps whatever it showed
                        // before.
                        CareDroidBugReport.report("Failed to query refill reminder", e);
                    }
                } else {
                    updateRefillReminderUi();
                }
            }
        }
    }

    @Subscribe
    public void onRestoreEvent(RestoreContentEvent event) {
        final long loaderId = event.mLoaderId;
        final BaseCachedModel contents = event.mContent;
        // Only react to the loader with the given id
        if (loaderId == REFILL_REMINDER_LOADER_ID) {
            mRefillReminderEdit.setCalendarEvent(contents == null ? null : (CalendarEvent) contents);
            updateRefillReminderUi();
        }
    }

    /**
     * Shows either the add button or the reminder text, never both. A recurring reminder shows its
     * formatted rule. A reminder with an empty rule shows its start timestamp as a date in
     * DateUtils.MMM_d_yyyy_FORMAT, then a comma and a 12- or 24-hour time in that timestamp's
     * zone. All three views turn grey when editing is not allowed.
     */
    public void updateRefillReminderUi() {
        // Change visibility
        boolean refillReminderSet = mRefillReminderEdit.isRefillReminderSet();
        mRefillReminderAddButton.setVisibility(refillReminderSet ? View.GONE : View.VISIBLE);
        mRefillReminderTextContainer.setVisibility(refillReminderSet ? View.VISIBLE : View.GONE);
        // Handle text setting
        if (refillReminderSet) {
            String refillReminderTokenText;
            CalendarEvent calendarEvent = mRefillReminderEdit.getCalendarEvent();
            String rRule = calendarEvent.getRRule();
            if (!TextUtils.isEmpty(rRule)) {
                refillReminderTokenText = getRefillReminderDisplayText(rRule);
            } else {
                DateTime dateTime = DateUtils.getDateTimeFromTimestamp(mRefillReminderEdit.getCalendarEvent().getStartsAt());
                LocalDate localDate = dateTime.toLocalDate();
                refillReminderTokenText = DateUtils.MMM_d_yyyy_FORMAT.print(localDate) + ", " + DateUtils.get12or24Hr(getActivity(), dateTime, dateTime.getZone().toTimeZone());
            }
            SpannableString spannableString = new SpannableString(refillReminderTokenText);
            // The underline spans the whole text, from index 0 to its length.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            mRefillReminderText.setText(spannableString);
        }
        // Handle color setting
        int greyColor = getResources().getColor(R.color.grey_500);
        int primaryColor = CareDroidTheme.getInstance().getPrimaryColor();
        int secondaryColor = CareDroidTheme.getInstance().getColorAccent();
        boolean editionAllowed = mRefillReminderEdit.isEditionAllowed();
        mRefillReminderAddButton.setTextColor(editionAllowed ? secondaryColor : greyColor);
        mRefillReminderText.setTextColor(editionAllowed ? primaryColor : greyColor);
        mRefillReminderDeleteIcon.setColorFilter(editionAllowed ? primaryColor : greyColor);
    }

    /**
     * Gets the refill reminder recurrence display text from a given RRule.
     *
     * @param refillReminderRRule RRule of the reminder to display.
     *
     * @return Recurrence display text of the reminder.
     */
    private String getRefillReminderDisplayText(String refillReminderRRule) {
        // A rule such as FREQ=DAILY;INTERVAL=30 is parsed into an EventRecurrence, and the
        // calendar formatter turns that into readable repeat text.
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(refillReminderRRule);
        return EventRecurrenceFormatter.getRepeatString(getActivity(), getResources(), recurrence, false);
    }

    /**
     * Gate for every edit action; it returns false when there is no medication. When editing is
     * not allowed, a toast names the first failing reason in this order: inactive medication,
     * network, not synced, then a generic message. When editing is allowed but the medication is
     * locked by the pharmacy and still prompts, the first call shows the override dialog and
     * returns false, so the user must repeat the action. Later calls return true.
     */
    private boolean ensureEdition(RefillReminderEdit refillReminderEdit) {
        // Casually check for medication presence
        Medication medication = refillReminderEdit.getMedication();
        if (medication != null) {
            // Check for edition control
            boolean editionAllowed = refillReminderEdit.isEditionAllowed();
            if (!editionAllowed) {
                int bugReportMessageResId;
                if (!refillReminderEdit.isMedicationActive()) {
                    bugReportMessageResId = R.string.module_medication_reminder_edit_change_not_active;
                } else if (!UiUtils.allowNetworkEdition()) {
                    bugReportMessageResId = R.string.module_medication_reminder_edit_change_not_network;
                } else if (!refillReminderEdit.isMedicationSynced()) {
                    bugReportMessageResId = R.string.module_medication_reminder_edit_change_not_sync;
                } else {
                    bugReportMessageResId = R.string.module_medication_reminder_edit_change_not_allowed;
                }
                CareDroidToast.showText(getContext(), bugReportMessageResId, CareDroidToast.Style.ALERT);
            }
            // Show the pharmacy override dialog once for a medication locked by the pharmacy that still prompts for refill reminders
            medication = refillReminderEdit.getMedication();
            if (editionAllowed && medication.mLockedByPharmacy && medication.mShowRefillReminderPrompt && !mOverrideDialogShown) {
                showOverrideDialog();
                return false;
            }
            return editionAllowed;
        }
        return false;
    }

    private void showOverrideDialog() {
        // The flag is set before showing, so the dialog appears at most once per fragment
        // instance.
        mOverrideDialogShown = true;
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.module_medication_refill_reminder_edit_pharmacy_override_message)
                .setCancelable(true)
                .setPositiveButton(R.string.module_medication_refill_reminder_edit_pharmacy_override_bton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Saves the pending operation and returns whether it succeeded. For CREATED, UPDATED and
     * DELETED, the method stamps a fresh UUID as the event's foreign link id and on the
     * medication's local refill link, marks the link as changed, saves both, and resets the state
     * to UNCHANGED. Any other state, such as UNCHANGED, returns false.
     */
    public boolean resolveRefillReminderModification(Medication medication) {
        boolean calendarEventSaveSucceeded = true;
        CalendarEventDao calendarEventDao = Content.get().getSyncableDao(CalendarEvent.class, true);
        MedicationDao medicationDao = Content.get().getSyncableDao(Medication.class, true);
        // Prepare a new foreign id
        String uuid = UUID.randomUUID().toString();
        // Current state of the edit
        State.Operation state = mRefillReminderEdit.mState;
        // Stop prompting for refill reminders on a medication locked by the pharmacy
        if (medication.mLockedByPharmacy) {
            // This runs before the switch, so the cleared prompt flag is saved with the medication
            // in every successful branch. With no pending change, it is only changed in memory.
            medication.setShowRefillReminderPrompt(false);
        }
        // Handle states
        switch (state) {
            case CREATED:
                try {
                    CalendarEvent calendarRefillReminder = mRefillReminderEdit.getCalendarEvent();
                    calendarRefillReminder.setForeignLinkId(uuid);
                    calendarEventDao.createOrUpdate(calendarRefillReminder);
                    medication.getLocalLinks().setRefillReminderLink(uuid, State.Operation.CREATED);
                    medication.setRefillRemindersLinkChanged(true);
                    medicationDao.update(medication);
                    // Change state
                    mRefillReminderEdit.mState = State.Operation.UNCHANGED;
                } catch (Exception e) {
                    // On failure the state stays CREATED, so a later call tries the save again;
                    // the UPDATED and DELETED branches behave the same way.
                    calendarEventSaveSucceeded = false;
                    CareDroidBugReport.report("Failed to create refill reminder", e);
                }
                break;
            case UPDATED:
                try {
                    CalendarEvent calendarRefillReminder = mRefillReminderEdit.getCalendarEvent();
                    calendarRefillReminder.setRecurrentEventAction("update_all");
                    calendarRefillReminder.setForeignLinkId(uuid);
                    calendarEventDao.update(calendarRefillReminder);
                    medication.getLocalLinks().setRefillReminderLink(uuid, State.Operation.UPDATED);
                    medication.setRefillRemindersLinkChanged(true);
                    medicationDao.update(medication);
                    // Change state
                    mRefillReminderEdit.mState = State.Operation.UNCHANGED;
                } catch (Exception e) {
                    calendarEventSaveSucceeded = false;
                    CareDroidBugReport.report("Failed to update refill reminder", e);
                }
                break;
            case DELETED:
                try {
                    CalendarEvent calendarRefillReminder = mRefillReminderEdit.getCalendarEvent();
                    // Deletion is saved as a soft delete with the draft flag cleared, and
                    // refreshView's is_deleted filter then no longer matches the event.
                    calendarRefillReminder.setIsDeleted(true);
                    calendarRefillReminder.setIsDraft(false);
                    calendarRefillReminder.setRecurrentEventAction("delete_all");
                    calendarRefillReminder.setForeignLinkId(uuid);
                    calendarEventDao.update(calendarRefillReminder);
                    medication.getLocalLinks().setRefillReminderLink(uuid, State.Operation.DELETED);
                    // Like create and update, this sets the refill reminders link flag.
                    medication.setRefillRemindersLinkChanged(true);
                    medicationDao.update(medication);
                    // Change state
                    mRefillReminderEdit.mState = State.Operation.UNCHANGED;
                } catch (Exception e) {
                    calendarEventSaveSucceeded = false;
                    CareDroidBugReport.report("Failed to delete refill reminder", e);
                }
                break;
            default:
                calendarEventSaveSucceeded = false;
                break;
        }

        // Runs even when the save failed; a state outside the three operations sends no event.
        trackRefillReminderEditEvent(state);
        // Override usage is tracked only if the override dialog was shown during this fragment's
        // life.
        if (mOverrideDialogShown) {
            trackRefillReminderOverrideEvent(state);
        }

        return calendarEventSaveSucceeded;
    }

    /**
     * Sends a module event in the Calendar event category with a Refill reminder flag. JSON and
     * analytics errors are reported rather than thrown.
     */
    private void trackRefillReminderEditEvent(State.Operation operation) {
        try {
            JSONObject data = new JSONObject();
            data.put("Refill reminder", true);
            String action = null;
            switch (operation) {
                case CREATED:
                    action = "Item added";
                    break;
                case UPDATED:
                    action = "Item edited";
                    break;
                case DELETED:
                    action = "Item removed";
                    break;
            }
            if (!TextUtils.isEmpty(action)) {
                Analytics.getInstance().trackModuleEvent(action, "Calendar event", data);
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to track refill reminder edits", e);
        }
    }

    /**
     * Maps the operation to a short action name for the override feature event; any other state
     * sends nothing.
     */
    private void trackRefillReminderOverrideEvent(State.Operation operation) {
        String action = null;
        switch (operation) {
            case CREATED:
                action = "Add";
                break;
            case UPDATED:
                action = "Edit";
                break;
            case DELETED:
                action = "Delete";
                break;
        }
        if (!TextUtils.isEmpty(action)) {
            Analytics.getInstance().trackEvent(Analytics.Event.builder().featureUsed("Refill reminder override").action(action).build());
        }
    }
}
