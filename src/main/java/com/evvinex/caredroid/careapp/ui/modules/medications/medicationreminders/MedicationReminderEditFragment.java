/*
 * Edits one medication reminder for one person: it creates a new reminder or changes an existing
 * one, sets its time of day, its repeat rule and the medications linked to it, and saves or
 * deletes it. Two loaders fetch the selected person and the current user. When both have arrived,
 * the draft is built, either fresh or from a restored copy. A background task fills a cache of
 * medication check states that the list adapter reads. Saving turns that cache into link changes
 * on the draft and the medications, then stores everything through a runnable whose result comes
 * back as a bus event.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.MedicationsReminders;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationRemindersDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationsRemindersDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.FrequencyPickerDialog;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The fragment is retained across recreation, so the draft, remind time and medication cache
 * outlive the view and are redrawn in onResume.
 */
@ModuleFragment(name = "reminders", action = "edit")
@SuppressWarnings("ConstantConditions")
public class MedicationReminderEditFragment extends BaseFragment implements LoaderCallbacks<LoaderResult>, FrequencyPickerDialog.OnFrequencySetListener, MedicationsReminderAdapter$Callback {

    public static final String TAG = MedicationReminderEditFragment.class.getSimpleName();

    /**
     * Ids that tie restore and save requests to the bus events this fragment receives; an event
     * carrying any other id is ignored by the handlers below.
     */
    private static final long MEDICATION_REMINDER_LOADER_ID = Authorities.createLoaderId(TAG, "medicationReminderLoaderId");
    private static final long MEDICATION_REMINDER_SAVER_ID = Authorities.createLoaderId(TAG, "medicationReminderSaverId");
    private static final int MEDICATIONS_REMINDER_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "medicationsReminderListLoaderId");
    private static final long MEDICATION_DELETE_UPDATER_ID = Authorities.createLoaderId(TAG, "medicationDeleteUpdaterId");


    private static final int SELECTED_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "selectedPersonLoader");
    private static final int YOU_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "youPersonLoader");
    /**
     * A new reminder starts at 17:00 of the current day with a daily repeat rule.
     */
    private static final int DEFAULT_REMIND_AT_TIME_HOUR = 17;
    private static final int DEFAULT_REMIND_AT_TIME_MINUTE = 0;
    private static final String DEFAULT_RRULE = "FREQ=DAILY";
    private static final String FRAG_TAG_TIME_PICKER = Authorities.createKeyConst(TAG, "fragmentTagTimePicker");
    private static final String FRAG_TAG_FREQUENCY_PICKER = Authorities.createKeyConst(TAG, "fragmentTagFrequencyPicker");

    @BindView(R.id.module_medications_reminder_edit_frequency_remind_at_bton) Button mRemindAtButton;
    @BindView(R.id.module_medications_reminder_edit_frequency_rrule_bton) Button mRRuleButton;
    @BindView(R.id.module_medications_reminder_edit_delete_button) Button mReminderDeleteButton;
    @BindView(R.id.module_medications_reminder_edit_list) ListView mMedicationsReminderList;

    /**
     * Map from medication id to the medication and whether it is checked for this reminder. The
     * LinkedHashMap keeps insertion order, which follows the name order of the loading query.
     */
    static final class MedicationsChanges extends LinkedHashMap<String, PairCompat<Medication, Boolean>> {
    }

    private View mContentView;


    /**
     * Tracks the background loading task so a running one is not started twice, and so it is
     * cancelled in onDestroy.
     */
    final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    /**
     * Working copy of the reminder. It stays null until both people are known, and every method
     * that dereferences it depends on that having happened.
     */
    MedicationReminders mDraft = null;
    Person mPersonYou = null;
    Person mPersonSelected = null;


    /**
     * Filled once by MedicationsLoadingTask and changed by checkbox callbacks. It is read at save
     * time to work out which links were added or removed.
     */
    MedicationsChanges mMedicationsEditCache = new MedicationsChanges();
    /**
     * Cached local or not cursor for medication reminder adding : the list of medications to which you can add this reminder
     */
    MedicationsReminderAdapter mModuleMedicationsReminderAdapter;
    PreparedQuery<MedicationsReminders> mMedicationsQuery;
    MedicationsLoadingTask mMedicationsLoadingTask;
    FrequencyPickerDialog mFrequencyPickerDialog;

    /**
     * Only the hour and minute survive a save, because onHandleEndEdition formats this value as a
     * 24-hour time string.
     */
    Time mRemindAt;
    boolean mIsNewMedicationReminder;
    /**
     * The fallback instance stands in for a missing parent callback, so calls on mCallback need no
     * null check.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * The URI carries the person, the user and the reminder entity id; an entity id of 0 means a
     * new reminder.
     */
    public static MedicationReminderEditFragment newInstance(Uri uri) {
        final MedicationReminderEditFragment fragment = new MedicationReminderEditFragment();
        final Bundle b = new Bundle();
        b.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(b);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Builds the linking-table query for the adapter: it joins medications and left-joins
     * reminders for the URI's person, keeping only rows that are really active and not deleted.
     * The CASE yields 1 for a null remind_at and 2 otherwise, sorted descending, so rows with a
     * time come first, ordered by time, then rows without one; the name breaks ties. Grouping by
     * medication name leaves one row per name. An SQLException is rethrown unchecked.
     */
    private static PreparedQuery<MedicationsReminders> buildMedicationsRemindersQuery(Content content, Uri uri) {
        try {
            final MedicationDao medicationDao = (MedicationDao) content.getSyncableDao(Medication.class);
            final MedicationRemindersDao reminderDao = (MedicationRemindersDao) content.getSyncableDao(MedicationReminders.class);
            final MedicationsRemindersDao linkingDao = (MedicationsRemindersDao) content.getSyncableDao(MedicationsReminders.class);

            final QueryBuilder queryBuilderMedications = medicationDao.queryBuilder();
            queryBuilderMedications.selectColumns("_id");

            final QueryBuilder queryBuilderReminders = reminderDao.queryBuilder();
            queryBuilderReminders.selectColumns("_id");

            final String medicationName = OrmLiteUtils.qualifiedColumn("medications", "name");
            final String remindAt = OrmLiteUtils.qualifiedColumn("medication_reminders", "remind_at");

            final QueryBuilder queryBuilder = linkingDao.queryBuilder();
            queryBuilder
                    .orderByRaw("CASE WHEN " + remindAt + " IS NULL THEN 1 ELSE 2 END DESC, " + remindAt + " ASC, " + medicationName + " ASC")
                    .groupByRaw(medicationName)
                    .join(queryBuilderMedications).leftJoin(queryBuilderReminders)
                    .where()
                    .eq("person_id", ModuleUri.getPersonId(uri)).
                    and()
                    .eq("medication_is_really_active", true).
                    and()
                    .eq("is_deleted", false);

            return queryBuilder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void setCallback(ModuleCallback callback) {
        // A null callback is replaced by the fallback, keeping mCallback non-null at all times.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The query is prepared once here; the list adapter and the list loader in onCreateLoader
        // both reuse it.
        mMedicationsQuery = buildMedicationsRemindersQuery(content(), getUri());
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created on every activity creation, but the retained cache is handed back
        // to it in refreshMedicationList.
        mModuleMedicationsReminderAdapter = new MedicationsReminderAdapter(getBaseActivity(), this, mMedicationsQuery);
        mMedicationsReminderList.setAdapter(mModuleMedicationsReminderAdapter);

        // After a retained recreation the people are already set, so their loaders are not started
        // again.
        if (mPersonSelected == null) {
            getLoaderManager().initLoader(SELECTED_PERSON_LOADER_ID, null, this);
        }

        if (mPersonYou == null) {
            getLoaderManager().initLoader(YOU_PERSON_LOADER_ID, null, this);
        }

        // A new reminder (entity id 0) hides the medication section and skips the
        // linked-medications list loader.
        if (ModuleUri.getEntityId(getUri()) == 0) {
            ViewUtils.setChildVisibility(mContentView, R.id.module_medications_reminder_edit_medication_root, View.GONE);
        } else {
            getLoaderManager().initLoader(MEDICATIONS_REMINDER_LIST_LOADER_ID, null, this);
            ViewUtils.setChildVisibility(mContentView, R.id.module_medications_reminder_edit_medication_root, View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = CareDroidTheme.from(getActivity()).inflate(R.layout.fragment_module_medication_reminder_edit, null, false);
        mUnbinder = ButterKnife.bind(this, mContentView);
        // A frequency dialog that survived recreation is looked up by tag and given this fragment
        // as its listener again; onDestroyView clears that listener.
        mFrequencyPickerDialog = (FrequencyPickerDialog) getFragmentManager().findFragmentByTag(FRAG_TAG_FREQUENCY_PICKER);
        if (null != mFrequencyPickerDialog) {
            mFrequencyPickerDialog.setOnFrequencySetListener(this);
        }
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ButterKnife unbinder is released here together with the view.
        mUnbinder.unbind();

        if (null != mFrequencyPickerDialog) {
            mFrequencyPickerDialog.setOnFrequencySetListener(null);
            mFrequencyPickerDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mTracker.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the retained draft after the view is rebuilt; before the draft exists there
        // is nothing to show.
        if (null != mDraft) {
            refreshView();
        }
    }

    /**
     * Send button action
     */
    @OnClick(R.id.module_cancel_save_control_save_bton)
    void onSendButtonClicked() {
        onHandleEndEdition(true);
    }

    /**
     * Close button action
     */
    @OnClick(R.id.module_cancel_save_control_cancel_bton)
    void onCloseButtonClicked() {
        onHandleEndEdition(false);
    }

    @OnClick(R.id.module_medications_reminder_edit_frequency_remind_at_bton)
    void onRemindAtButtonClicked() {
        // Any open picker is dismissed first, and the new one starts from the draft's current hour
        // and minute, in the device's 12- or 24-hour style.
        final TimeListener time = new TimeListener();
        if (mTimePickerDialog != null) {
            mTimePickerDialog.dismiss();
        }
        mTimePickerDialog = TimePickerDialog.newInstance(time, mRemindAt.hour, mRemindAt.minute, DateFormat.is24HourFormat(getBaseActivity()));
        mTimePickerDialog.show(getFragmentManager(), FRAG_TAG_TIME_PICKER);
    }

    @OnClick(R.id.module_medications_reminder_edit_frequency_rrule_bton)
    void onRRuleButtonClicked() {
        if (null == mDraft) {
            return;
        }
        final FragmentManager fragmentManager = getFragmentManager();

        Analytics.getInstance().trackFeature("Medication reminder", "Medication reminder frequency");

        // A frequency dialog already present under the tag is dismissed, so only one is shown at a
        // time.
        mFrequencyPickerDialog = (FrequencyPickerDialog) fragmentManager.findFragmentByTag(FRAG_TAG_FREQUENCY_PICKER);
        if (mFrequencyPickerDialog != null) {
            mFrequencyPickerDialog.dismissAllowingStateLoss();
            mFrequencyPickerDialog = null;
        }

        final Bundle bundle = new Bundle();
        // The dialog starts from the draft's current rule; clicks before the draft exists are
        // ignored above.
        bundle.putString("bundle_event_rrule", mDraft.getRRule());
        mFrequencyPickerDialog = FrequencyPickerDialog.newInstance(this, bundle);
        mFrequencyPickerDialog.show(fragmentManager, FRAG_TAG_FREQUENCY_PICKER);
    }

    @OnClick(R.id.module_medications_reminder_edit_delete_button)
    void onReminderDeleteButton() {
        Analytics.getInstance().trackFeature("Medication reminder", "Delete medication reminder");
        // The dialog message joins the time and rule labels with a dash when both buttons are
        // bound; otherwise it falls back to the generic delete text.
        showConfirmationDialog(
                mRemindAtButton != null && mRRuleButton != null ? String
                        .format("%s - %s", mRemindAtButton.getText(), mRRuleButton.getText()) : getString(R.string.module_medications_reminder_edit_confirmation_delete_text),
                getString(R.string.module_medications_reminder_edit_confirmation_delete_text)
        );
    }

    @Override
    public void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();

        // The delete action reports through this wrapper. The wrapper ignores the URI it receives
        // and always asks the parent to close the editor with the send result for this reminder.
        ModuleCallback callback = new ModuleCallback() {
            @Override
            public void onModuleActionAsked(Uri uri) {
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().forPerson(getUri()).on("reminders").withId(getUri()).build());
            }
        };
        new MedicationReminderDeleteAction(getBaseActivity(), getUri(), callback).start(MedicationReminders.class);
    }


    @Override
    public void onFrequencySet(String rrule) {
        // If the rule cannot be formatted into text, the draft falls back to the daily rule, so
        // the button never shows an empty label.
        final String formattedRrule = EventRecurrenceUtils.formatRRule(getBaseActivity(), rrule);
        if (!TextUtils.isEmpty(formattedRrule)) {
            mDraft.setRRule(rrule);
            mRRuleButton.setText(formattedRrule);
        } else {
            mDraft.setRRule(DEFAULT_RRULE);
            mRRuleButton.setText(EventRecurrenceUtils.formatRRule(getBaseActivity(), DEFAULT_RRULE));
        }
    }

    @Override
    public void onMedicationReminderChecked(Medication m, boolean checked) {

        // Entries whose medication equals m are replaced under that medication's id, which is also
        // their key. Only the value changes, and the map gains no new key while it is being
        // iterated.
        for (Map.Entry<String, PairCompat<Medication, Boolean>> e : mMedicationsEditCache.entrySet()) {
            Medication me = e.getValue().first;
            if (me.equals(m)) {
                mMedicationsEditCache.put(me.getId(), new PairCompat<Medication, Boolean>(me, checked));
            }
        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // An unknown id returns null. The two person loaders differ only in which URI id they look
        // up: the person or the user.
        Loader c = null;
        if (id == SELECTED_PERSON_LOADER_ID) {
            c = PersonAdapter.loadPersonWithBasicContactInfos(getActivity(), ModuleUri.getPersonId(getUri()));
        } else if (id == YOU_PERSON_LOADER_ID) {
            c = PersonAdapter.loadPersonWithBasicContactInfos(getActivity(), ModuleUri.getUserId(getUri()));
        } else if (id == MEDICATIONS_REMINDER_LIST_LOADER_ID) {
            c = Content.get().getSyncableDao(MedicationsReminders.class).getSessionListLoader(getBaseActivity(), mMedicationsQuery, true);
        }
        return c;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        // Both person branches call loadMedicationReminderDraft, which waits until both people are
        // set, so the order in which the loaders finish does not matter. If a cursor is null or
        // empty, that person stays null and no draft is built.
        if (loader.getId() == SELECTED_PERSON_LOADER_ID) {
            final Cursor cursor = (Cursor) result.mRaw;
            if (null != cursor && cursor.moveToFirst()) {
                mPersonSelected = PersonAdapter.restore(cursor);
            }
            loadMedicationReminderDraft();
        } else if (loader.getId() == YOU_PERSON_LOADER_ID) {
            final Cursor cursor = (Cursor) result.mRaw;
            if (null != cursor && cursor.moveToFirst()) {
                mPersonYou = PersonAdapter.restore(cursor);
            }
            loadMedicationReminderDraft();
        } else if (loader.getId() == MEDICATIONS_REMINDER_LIST_LOADER_ID) {
            final Cursor cursor = (Cursor) result.mRaw;
            // The list cursor goes straight to the adapter; the checked states come from the cache
            // instead.
            mModuleMedicationsReminderAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public boolean isOfflineEditable(Uri uri) {
        // Always true: this editor allows offline editing for every URI.
        return true;
    }

    private void loadMedicationReminderDraft() {
        // Runs at most once, when the draft is still null and both people have loaded.
        if (null == mDraft && null != mPersonSelected && null != mPersonYou) {
            try {
                final long medicationReminderLocalId = ModuleUri.getEntityId(getUri());
                // A local id of 0 means the reminder is new; refreshView uses this flag to hide
                // the delete button.
                mIsNewMedicationReminder = medicationReminderLocalId == 0;
                if (medicationReminderLocalId != 0) {
                    final Content content = content();
                    content.edit();
                    // The isLoading guard stops a second restore from starting for the same loader
                    // id. The restored reminder comes back asynchronously through onRestoreEvent,
                    // which calls setupDraft.
                    if (!Content.get().edit().isLoading(MEDICATION_REMINDER_LOADER_ID)) {
                        showProgressDialog(false, R.string.loading);
                        QueryBuilder qb = content().getSyncableDao(MedicationReminders.class).queryBuilder();
                        qb.where().idEq(Long.valueOf(medicationReminderLocalId));
                        content.edit().restore(MEDICATION_REMINDER_LOADER_ID, MedicationReminders.class, qb, null);
                    }
                } else {
                    setupDraft(null);
                }
            } catch (Exception e) {
                CareDroidToast.showText(getActivity(), R.string.module_medication_reminder_edit_load_error, CareDroidToast.Style.ALERT);
            }
        }
    }

    /**
     * Requires mDraft and mRemindAt to be set, which setupDraft ensures before it calls this
     * method.
     */
    private void refreshView() {
        refreshMedications();

        setTime(mRemindAtButton, mRemindAt.toMillis(true));
        mRRuleButton.setText(EventRecurrenceUtils.formatRRule(getBaseActivity(), mDraft.getRRule()));
        mReminderDeleteButton.setVisibility(mIsNewMedicationReminder ? View.GONE : View.VISIBLE);
    }

    private void setupDraft(MedicationReminders reminder) {
        // A fresh draft is built when there is no reminder, or when the restored one has no local
        // id, no draft exists yet and the view is present. Otherwise the reminder is cloned, so
        // edits do not touch the restored object until save.
        if (null == reminder || (reminder.getLocalId() == 0 && mDraft == null && getView() != null)) {
            mDraft = MedicationReminders.create(mPersonSelected.getLocalId());
            mDraft.setPersonId(mPersonSelected.getId());
            mDraft.setAuthorId(mPersonYou.getId());
            mDraft.setIsNew(true);
            mDraft.setIsDraft(true);

            mRemindAt = new Time();
            mRemindAt.setToNow();
            // Keeps today's date and sets 17:00:00. For example, opening the editor at 09:40 gives
            // a draft remind time of 17:00 that same day.
            mRemindAt.set(0, 0, DEFAULT_REMIND_AT_TIME_HOUR, mRemindAt.monthDay, mRemindAt.month, mRemindAt.year);
            mRemindAt.normalize(true);

            mDraft.setRRule(DEFAULT_RRULE);
        } else {
            this.mDraft = (MedicationReminders) reminder.clone();
            mDraft.setPersonId(mPersonSelected.getId());
            mDraft.setAuthorId(mPersonYou.getId());
            mDraft.setIsDraft(true);

            // The stored remind time is a 24-hour string; it is parsed into a Date, and its
            // milliseconds set the Time.
            final Date d = Formatter.CZFormatter.getInstance().getTimeFrom24H(mDraft.getRemindAt());

            mRemindAt = new Time();
            mRemindAt.setToNow();
            mRemindAt.set(d.getTime());
            mRemindAt.normalize(true);
        }
        // If the view is gone, the draft is only stored, and onResume draws it later.
        if (getView() != null) {
            refreshView();
        }
    }

    private void refreshMedications() {
        if (null != mDraft) {
            // An empty cache starts the loading task, unless one is already running. A person with
            // no active medications leaves the cache empty, so every refresh queries again.
            if (mMedicationsEditCache.size() == 0) {
                if (!mTracker.isRunning(mMedicationsLoadingTask)) {
                    mMedicationsLoadingTask = new MedicationsLoadingTask(this, getBaseActivity(), mTracker);
                    mMedicationsLoadingTask.executeSerial();
                }
            } else {
                refreshMedicationList();
            }
        }
    }

    private void onHandleEndEdition(boolean isSaving) {
        if (isSaving) {
            // When editing is not allowed for the draft, an info toast is shown and nothing is
            // saved.
            if (!UiUtils.allowEdition(mDraft)) {
                CareDroidToast.showText(getBaseActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
            } else {
                // The remind time is stored as a 24-hour time-only string, the form setupDraft
                // parses back. createdAt is set only on the first save.
                mDraft.setRemindAt(DateUtils.formatDateTime(getBaseActivity(), mRemindAt.toMillis(true), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
                if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
                    mDraft.setCreatedAt(TimeUtils.getTimeNowUTCStr());
                }

                mDraft.setIsDraft(false);

                Content.get().edit();
                // The isPerforming guard stops repeated taps from starting a second save.
                // computeMedicationsChanges runs now, and it changes the link lists on the draft
                // and on the medications before they are handed to the runnable.
                if (!Content.get().edit().isPerforming(MEDICATION_REMINDER_SAVER_ID)) {
                    showProgressDialog(false, getString(R.string.saving));
                    Content.get().edit().perform(MEDICATION_REMINDER_SAVER_ID, new StoreReminder(mPersonSelected, mDraft, computeMedicationsChanges(mDraft, mMedicationsEditCache)));
                }
            }
        } else {
            // Cancel leaves without saving; the draft is simply dropped.
            mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).on("reminders").withId(getUri()).build());
        }
    }

    @Subscribe
    public void onRestoreEvent(RestoreContentEvent event) {
        // Only the restore this fragment started is handled. The progress dialog is hidden even on
        // failure, but setupDraft runs only when content came back.
        if (event.mLoaderId == MEDICATION_REMINDER_LOADER_ID) {
            hideProgressDialog();
            if (event.isSuccess() && event.mContent != null) {
                setupDraft((MedicationReminders) event.mContent);
            }
        }
    }

    @Subscribe
    public void onMedicationRemindersStoreEvent(ContentOperationEvent event) {
        // On success the add or edit is logged and the parent is asked to close with the send
        // result; on failure, with the failed result.
        if (event.mLoaderId == MEDICATION_REMINDER_SAVER_ID) {
            hideProgressDialog();
            if (event.isSuccess()) {
                String label = mIsNewMedicationReminder ? "Item added" : "Item edited";
                Analytics.getInstance().trackModuleEvent(label, "Medication reminder");
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().forPerson(getUri()).on("reminders").withId(getUri()).build());
            } else {
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseFailed().forPerson(getUri()).on("reminders").withId(getUri()).build());
            }
        }
    }


    /**
     * Kept so a new time picker can dismiss the previous one.
     */
    TimePickerDialog mTimePickerDialog;


    private class TimeListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
            // Replaces the hour and minute, zeroes the seconds and keeps the day, then redraws the
            // button.
            mRemindAt.set(0, minute, hourOfDay, mRemindAt.monthDay, mRemindAt.month, mRemindAt.year);
            mRemindAt.normalize(true);
            setTime(mRemindAtButton, mRemindAt.toMillis(true));
        }
    }

    /**
     * Formats millis as a time with the app's format flags. The work is done while holding a lock
     * on TimeZone.class: the default zone is set to itself before formatting, and the
     * setDefault(null) call after formatting lets Java fall back to the system zone again.
     */
    final void setTime(TextView date, long millis) {
        String dateString;
        synchronized (TimeZone.class) {
            TimeZone.setDefault(TimeZone.getDefault());
            dateString = DateUtils.formatDateTime(getBaseActivity(), millis, TimeUtils.getTimeFormatFlags(getBaseActivity()));
            TimeZone.setDefault(null);
        }
        date.setText(dateString);
    }

    /*
     * Medications states loading task from reconcile result set
     */
    private static class MedicationsLoadingTask extends AuthenticatedAsyncTask {

        /**
         * The task keeps a strong reference to the fragment; since the fragment is retained, and
         * onDestroy cancels the tracker, the reference stays valid while the task runs.
         */
        public MedicationsLoadingTask(MedicationReminderEditFragment fragment, Activity activity, EnhancedAsyncTask.Tracker tracker) {
            super(activity, tracker);
            mFragment = fragment;
        }

        @Override
        public void onSuccess(Object result) {
            // The result is the Boolean from loadMedications; the list is redrawn only when the
            // query succeeded.
            if ((Boolean) result) {
                mFragment.refreshMedicationList();
            }
        }

        @Override
        public Object run(Object[] objects) {
            return loadMedications();
        }

        /**
         * Loads the person's active, non-deleted medications by name and records each one's
         * checked state in the fragment's cache. A medication counts as checked if its reminder
         * links contain the draft's id (when that id is non-empty), or if the draft's medication
         * links contain the medication's id. An SQLException is reported and returns false.
         */
        private Boolean loadMedications() {
            boolean isSuccess;

            try {
                final QueryBuilder qb = Content.get().getSyncableDao(Medication.class).queryBuilder();
                qb.where()
                        .eq("is_deleted", false).and()
                        .eq("active", true).and()
                        .eq("person_local_id", ModuleUri.getPersonId(mFragment.getUri()));
                final List<Medication> medications = qb.orderBy("name", true).query();
                if (null != medications) {
                    for (final Medication medication : medications) {
                        boolean isSelected = !TextUtils.isEmpty(mFragment.mDraft.getId()) &&
                                medication.getLinks().getIds().contains(mFragment.mDraft.getId());
                        if (mFragment.mDraft.getMedicationsLink().getIds().contains(medication.getId())) {
                            isSelected = true;
                        }

                        mFragment.mMedicationsEditCache.put(medication.getId(), new PairCompat<Medication, Boolean>(medication, isSelected));
                    }
                }
                isSuccess = true;
            } catch (SQLException e) {
                isSuccess = false;
                CareDroidBugReport.report(TAG, "Could not get the reminders list", e);
            }

            return isSuccess;
        }

        private MedicationReminderEditFragment mFragment;
    }

    final void refreshMedicationList() {
        // The adapter reads the draft and the cache directly, so the checked states it shows
        // reflect edits that have not been saved.
        mModuleMedicationsReminderAdapter.reminders = mDraft;
        mModuleMedicationsReminderAdapter.changes = mMedicationsEditCache;
        mModuleMedicationsReminderAdapter.notifyDataSetChanged();
    }

    /*
     * Storage runnables
     */

    private static class StoreReminder implements RunnableExt {

        StoreReminder(Person person, MedicationReminders reminders, List<Medication> medications) {
            this.person = person;
            this.reminders = reminders;
            this.medications = medications;
            this.content = Content.get();
        }

        @Override
        public final void run() throws SQLException {
            // An empty change list creates or updates only a linking row built from the person and
            // the reminder. Otherwise the reminder and each changed medication are written, the
            // person's links are reconciled, and listeners of the linking table are notified.
            if (medications != null && medications.size() == 0) {
                content.getSyncableDao(MedicationsReminders.class, true).createOrUpdate(MedicationsReminders.create(person, reminders));
            } else {
                content.getSyncableDao(MedicationReminders.class, false).createOrUpdate(reminders);

                final MedicationDao medicationsDao = (MedicationDao) content.getSyncableDao(Medication.class);
                for (final Medication medication : medications) {
                    medicationsDao.createOrUpdate(medication);
                }

                new MedicationsRemindersDao.Links(content, person).reconcileAndUpdateRefs();
                content.getSyncableDao(MedicationsReminders.class, true).notifyContentChanges();
            }
            // Alerts are refreshed only when the reminder still has an empty id after storing.
            if (TextUtils.isEmpty(reminders.getId())) {
                AlertManager.getInstance().refreshAlerts();
            }
        }

        private Person person;
        private MedicationReminders reminders;
        private List<Medication> medications;
        private Content content;
    }

    /**
     * Applies the checked states to both sides of the link and returns only the medications whose
     * state differs from the reminder's current links. For example, with links {A} and a cache of
     * A checked, B checked and C unchecked: A is already linked and skipped, B is added to both
     * sides and returned, and C was never linked and is skipped. The result is [B]. The list is
     * never null.
     */
    private List<Medication> computeMedicationsChanges(MedicationReminders reminder, MedicationsChanges changes) {
        final List<Medication> medications = new ArrayList<Medication>();

        for (Map.Entry<String, PairCompat<Medication, Boolean>> e : changes.entrySet()) {
            boolean state = e.getValue().second;
            Medication medication = e.getValue().first;

            String medicationId = medication.getId();
            if (state) {
                // Each side's changed flag is set only when its own id list was actually altered.
                if (!reminder.getMedicationsLink().getIds().contains(medicationId)) {
                    reminder.getMedicationsLink().getIds().add(medicationId);
                    reminder.setMedicationsLinkChanged(true);

                    if (!medication.getLinks().getIds().contains(reminder.getId())) {
                        medication.getLinks().getIds().add(reminder.getId());
                        medication.setRemindersLinkChanged(true);
                    }
                    medications.add(medication);
                }
            } else {
                if (reminder.getMedicationsLink().getIds().contains(medicationId)) {
                    reminder.getMedicationsLink().getIds().remove(medicationId);
                    reminder.setMedicationsLinkChanged(true);

                    if (medication.getLinks().getIds().contains(reminder.getId())) {
                        medication.getLinks().getIds().remove(reminder.getId());
                        medication.setRemindersLinkChanged(true);
                    }

                    medications.add(medication);
                }
            }
        }

        return medications;
    }
}
