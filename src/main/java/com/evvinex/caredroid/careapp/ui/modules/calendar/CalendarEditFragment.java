/*
 * Drives the screen for creating or editing a calendar event held in the inherited draft object.
 * The start and end moments live in two shared Time fields: the date and time picker listeners
 * read them, updateDate and updateTime change them in place, and prepareDraftFromFields copies
 * them into the draft as UTC strings. In everyone mode, the draft is only loaded after the
 * beloveds list loader and the user segment have both reported. Next, onDraftLoaded seeds the
 * times, and restoreFieldsFromDraft pushes the draft into the views. Saving an occurrence of a
 * recurring series is held back until the update one or update all dialog answers.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.datetimepicker.Utils;
import com.evvinex.caredroid.pods.datetimepicker.date.DatePickerDialog;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Implements the list loader, clickable label, helper picker and recurring-update dialog callbacks
 * itself, so each dialog created or re-found here is given this fragment as its callback.
 */
public class CalendarEditFragment extends BaseEditFragment<CalendarEvent> implements
        LoaderManager.LoaderCallbacks<LoaderResult>,
        SpannableTextView.ClickifyListener, HelperPickerDialogFragment.Callback, CustomRecurrentEventDialogFragment.Callback {

    public static final String TAG = CalendarEditFragment.class.getSimpleName();
    /**
     * Id passed to the DeleteContentTask started by deleteDraft.
     */
    public static final long CALENDAR_EVENT_DELETE_ID = Authorities.createLoaderId(TAG, "calendarEventDeleteId");

    /**
     * Int loader id, because LoaderManager needs an int; it is checked in both onCreateLoader and
     * onLoadFinished.
     */
    public static final int BELOVEDS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "belovedsListLoader");

    /**
     * Passed with the medication restore request in onClick and compared in
     * onRefillReminderMedicationLoaded, so only the answer to that request is acted on.
     */
    public static final long REFILL_REMINDER_MEDICATION_LOADER_ID = Authorities.createLoaderId(TAG, "medication.loader");

    /**
     * Dialog tags let resolveFragments find dialogs the FragmentManager kept across a view rebuild
     * and let each show method replace an older copy.
     */
    public static final String FRAG_TAG_DATE_PICKER = Authorities.createKeyConst(TAG, "fragmentTagDatePicker");

    public static final String FRAG_TAG_TIME_PICKER = Authorities.createKeyConst(TAG, "fragmentTagTimePicker");
    public static final String FRAG_TAG_RECURRENCE_PICKER = Authorities.createKeyConst(TAG, "fragmentTagRecurrencePicker");
    public static final String FRAG_TAG_HELPER_PICKER = Authorities.createKeyConst(TAG, "fragmentTagHelperPicker");
    public static final String FRAG_TAG_CUSTOM_REC_EVENT_DIALOG = Authorities.createKeyConst(TAG, "fragmentTagCustomRecurrentEventDialog");

    @BindView(R.id.module_calendar_edit_title)
    public ClearEditText mTitle;

    @BindView(R.id.module_calendar_edit_address)
    public AddressEditText mLocation;

    @BindView(R.id.module_calendar_edit_description)
    public ClearEditText mDescription;

    @BindView(R.id.module_calendar_edit_start_date)
    public Button mStartDateBton;

    @BindView(R.id.module_calendar_edit_start_time)
    public Button mStartTimeBton;

    @BindView(R.id.module_calendar_edit_end_date)
    public Button mEndDateBton;

    @BindView(R.id.module_calendar_edit_end_time)
    public Button mEndTimeBton;

    @BindView(R.id.module_calendar_edit_bton_rrule)
    public Button mRruleBton;

    @BindView(R.id.module_calendar_edit_row_from)
    public View mFromRow;

    @BindView(R.id.module_calendar_edit_row_to)
    public View mToRow;

    @BindView(R.id.module_calendar_edit_rrule_bton_impossible)
    public SpannableTextView mRruleNotAllowed;

    @BindView(R.id.module_calendar_edit_row_beloveds)
    public View mBelovedsRoot;

    @BindView(R.id.module_calendar_edit_beloveds)
    public SpinnerPatch mBelovedsSelector;

    @BindView(R.id.module_calendar_edit_button_helper)
    public View mAssignViewBeloved;

    @BindView(R.id.module_calendar_edit_button_helper_no_one_selected)
    public TextView mAssignViewText;

    @BindView(R.id.module_calendar_edit_will_alert_assign)
    public TextView mWillAlertAssignText;

    @BindView(R.id.module_calendar_edit_cant_remind_button)
    public Button mCantRemindBton;

    @BindView(R.id.module_calendar_edit_alerts_spinner_1)
    public SpinnerPatch mAlertSpinner1;

    @BindView(R.id.module_calendar_edit_alerts_spinner_2)
    public SpinnerPatch mAlertSpinner2;

    /**
     * The only record of the edited start and end until prepareDraftFromFields runs. They are
     * final and changed in place, so the references handed to the click listeners stay valid.
     */
    public final Time mStartTime = new Time(Time.getCurrentTimezone());
    public final Time mEndTime = new Time(Time.getCurrentTimezone());

    /**
     * Created in onCreateView; until refreshTimeListeners gives them a Time, a click on their
     * button opens nothing.
     */
    public DateClickListener mStartDateClickListener;
    public DateClickListener mEndDateClickListener;
    public TimeClickListener mStartTimeClickListener;
    public TimeClickListener mEndTimeClickListener;
    public RecurrenceRuleClickListener mRecurrenceClickListener;

    public BelovedsAdapter mBelovedsAdapter;
    public ReminderChoicesAdapter mReminderChoicesAdapter;

    /**
     * Built only in everyone mode, just before the beloveds loader that uses it is started.
     */
    public PreparedQuery<Person> mBelovedsQuery;

    public DatePickerDialog mDatePickerDialog;
    public TimePickerDialog mTimePickerDialog;
    public RecurrencePickerDialog mRecurrencePickerDialog;
    public HelperPickerDialogFragment mHelperPickerDialogFragment;
    public CustomRecurrentEventDialogFragment mCustomRecurrentEventDialogFragment;

    /**
     * Set once the beloveds list has reached the adapter; checkShouldLoadDraft waits for it in
     * everyone mode.
     */
    public boolean mIsBelovedsListLoaded = false;

    /**
     * Only cancelEditFragment sets this, so onDestroy removes a quick-event draft only when the
     * user cancelled.
     */
    public boolean mAllowToDelete;

    /**
     * One parser reused by formatRule; each parse overwrites what the previous rule left.
     */
    public EventRecurrence mEventRecurrence = new EventRecurrence();

    /*
     * Public methods
     */

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_calendar_edit;
    }

    /**
     * Retained so the draft and the two Time fields outlive a configuration change; the view-bound
     * dialog callbacks are dropped in onDestroyView and reattached in onCreateView.
     */
    public static CalendarEditFragment newInstance(Uri uri) {
        CalendarEditFragment fragment = setupInstance(new CalendarEditFragment(), uri);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mStartDateClickListener = new DateClickListener();
        mStartDateBton.setOnClickListener(mStartDateClickListener);

        mEndDateClickListener = new DateClickListener();
        mEndDateBton.setOnClickListener(mEndDateClickListener);

        mStartTimeClickListener = new TimeClickListener();
        mStartTimeBton.setOnClickListener(mStartTimeClickListener);

        mEndTimeClickListener = new TimeClickListener();
        mEndTimeBton.setOnClickListener(mEndTimeClickListener);

        mRecurrenceClickListener = new RecurrenceRuleClickListener();
        mRruleBton.setOnClickListener(mRecurrenceClickListener);

        // Only the everyone view lets the user pick a beloved, so only that path shows the row,
        // builds the query and starts the list loader.
        if (ModuleUri.isEveryone(getUri())) {
            mBelovedsRoot.setVisibility(View.VISIBLE);
            mBelovedsAdapter = new BelovedsAdapter(getActivity());
            mBelovedsSelector.setAdapter(mBelovedsAdapter);
            mBelovedsSelector.setOnItemSelectedListener(new BelovedsSelectorListener());
            mBelovedsQuery = BelovedsAdapter.prepareBelovedQuery();
            getLoaderManager().initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }

        // Both spinners share one adapter; each gets its own listener holding its spinner, and
        // that spinner's identity decides which reminder field it writes.
        mReminderChoicesAdapter = new ReminderChoicesAdapter(getActivity());
        mAlertSpinner1.setAdapter(mReminderChoicesAdapter);
        mAlertSpinner2.setAdapter(mReminderChoicesAdapter);
        mAlertSpinner1.setOnItemSelectedListener(new AlertSelectedListener(mAlertSpinner1));
        mAlertSpinner2.setOnItemSelectedListener(new AlertSelectedListener(mAlertSpinner2));

        // Runs after the click listeners exist, because a restored recurrence picker is handed
        // mRecurrenceClickListener; any earlier and it would get null.
        resolveFragments();
        return v;
    }

    @Override
    public void onDestroy() {
        // A quick-event dialog may have stored the event before this screen opened; a local id of
        // 0 means nothing was stored, so there is nothing to delete.
        if (isEventFromQuickEventDialog() && mDraft.getLocalId() != 0L && mAllowToDelete) {
            deleteDraft();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the callbacks held by dialogs that may outlive this view, so they stop calling
        // into widgets that no longer exist.
        releaseFragments();
        super.onDestroyView();
    }

    @Override
    public void cancelEditFragment() {
        // Set before the base class cancels, so the later onDestroy sees the cancellation.
        mAllowToDelete = true;
        super.cancelEditFragment();
    }

    @Override
    public CalendarEvent getEmptyDraft() {
        CalendarEvent calendarEvent = CalendarEvent.create();
        calendarEvent.setAuthorId(mPersonYou.getId());
        // A new event starts with the default first reminder and no second reminder.
        calendarEvent.setReminder1(ReminderChoicesAdapter.getDefault().getValue());
        calendarEvent.setReminder2(ReminderChoicesAdapter.getNone().getValue());

        return calendarEvent;
    }

    @Override
    public boolean isDraftValid() {
        // The title is the only field checked; on failure, an alert toast is shown and saving
        // stops.
        if (!ValidationUtils.isFieldIsValid(mDraft.getTitle())) {
            CareDroidToast.showText(getActivity(), R.string.module_calendar_edit_write_something, CareDroidToast.Style.ALERT);
            return false;
        }

        return true;
    }

    @Override
    public void restoreFieldsFromDraft() {
        if (!ensureView() || mDraft == null) {
            return;
        }

        mTitle.setText(mDraft.getTitle());
        mLocation.setText(mDraft.getLocation());
        mDescription.setText(mDraft.getDescription());
        // Passing the start time's own values back through updateDate and updateTime leaves the
        // times unchanged. It still re-renders all four buttons, because both methods also write
        // the end date and end time buttons.
        refreshTimeListeners();

        updateDate(mStartDateBton, mStartTime.year, mStartTime.month, mStartTime.monthDay);
        updateTime(mStartTimeBton, mStartTime.hour, mStartTime.minute);

        // A new event whose first reminder is none is switched to the default. An existing event
        // keeps none, so a user's choice of no reminder survives a reload.
        if (equalTimes(mDraft.getReminder1(), ReminderChoicesAdapter.getNone().getValue()) && mIsNewEntity) {
            mDraft.setReminder1(ReminderChoicesAdapter.getDefault().getValue());
            mAlertSpinner1.setSelection(ReminderChoicesAdapter.fromValue(mDraft.getReminder1()));
        } else {
            mAlertSpinner1.setSelection(ReminderChoicesAdapter.fromValue(mDraft.getReminder1()));
        }

        mAlertSpinner2.setSelection(ReminderChoicesAdapter.fromValue(mDraft.getReminder2()));

        // For an existing event in everyone mode, the beloved is locked and the spinner selects
        // the row whose local id matches the draft's person.
        if (ModuleUri.isEveryone(getUri()) && !mIsNewEntity) {
            mBelovedsSelector.setEnabled(false);
            mBelovedsSelector.setSelection(new SpinnerPatch.MatchCallback() {
                @Override
                public boolean match(int position) {
                    Person person = mBelovedsAdapter.getItem(position);
                    return person != null && person.getLocalId() == mDraft.getPersonLocalId();
                }
            });
        }

        refreshRepeatView();
        refreshAssignView();
        refreshAlertState();
    }

    /**
     * Null-safe comparison of boxed values: two nulls count as equal, and a null never equals a
     * value.
     */
    private boolean equalTimes(Integer one, Integer two) {
        return one == null ? two == null : one.equals(two);
    }

    @Override
    public void prepareDraftForCommit() {
        // Outside everyone mode, the person always comes from mPersonSelected. In everyone mode,
        // the spinner selection is used only if the draft has no person id yet.
        if (!ModuleUri.isEveryone(getUri())) {
            mDraft.setPersonId(mPersonSelected.getId());
            mDraft.setPersonLocalId(mPersonSelected.getLocalId());
        } else if (TextUtils.isEmpty(mDraft.getPersonId())) {
            //noinspection ConstantConditions
            fillDraft((Person) mBelovedsSelector.getSelectedItem());
        }

        // One timestamp is used for both fields, so on the first commit createdAt equals
        // updatedAt; later commits move only updatedAt.
        String nowUTC = DateUtils.getTimeNowUTCStr();
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(nowUTC);
        }
        mDraft.setUpdatedAt(nowUTC);
    }

    @Override
    public void prepareDraftFromFields() {
        mDraft.setTitle(mTitle.getTrimmedText());
        mDraft.setLocation(mLocation.getTrimmedText());
        mDraft.setDescription(mDescription.getTrimmedText());
        // The Time fields are copied into the draft here, after the text fields, and then again as
        // UTC strings.
        mDraft.computeTimeMetaDatas(mStartTime, mEndTime);
        updateStartsAndEndsAt(mDraft);
    }

    @Override
    public void onDraftLoaded() {
        // With no selection info in the URI, the event runs from now to one hour later. For
        // example, at 23:30 the end hour becomes 24, and normalize below rolls it to 00:30 on the
        // next day.
        if (mIsNewEntity) {
            SelectedEventInfos selectedEventInfos = getSelectedEventInfos();
            if (selectedEventInfos == null) {
                mStartTime.setToNow();
                mEndTime.setToNow();
                mEndTime.hour += 1;
            } else {
                mStartTime.set(selectedEventInfos.getStartTime());
                mEndTime.set(selectedEventInfos.getEndTime());
            }

            if (ModuleUri.isEveryone(getUri())) {
                //noinspection ConstantConditions
                fillDraft((Person) mBelovedsSelector.getSelectedItem());
            }
        } else {
            // An existing event takes its times from the stored millisecond values.
            mStartTime.set(mDraft.getStartMillis());
            mEndTime.set(mDraft.getEndMillis());
        }

        // Normalizing here fixes out-of-range fields such as hour 24 before the times are shown or
        // turned into UTC strings.
        mStartTime.normalize(true);
        mEndTime.normalize(true);
        updateStartsAndEndsAt(mDraft);
    }

    @Override
    public void onDraftSaved(boolean isNew) {
        // Only new events trigger the change notice, keyed by the entity id taken from the URI.
        if (isNew) {
            long personId = ModuleUri.getEntityId(getUri());
            CalendarEventsQuery.getInstance().notifyChanges(getActivity(), personId);
        }

        super.onDraftSaved(isNew);
    }

    @Override
    public void addAdditionalEventProperties(Analytics.Properties props) {
        super.addAdditionalEventProperties(props);

        // The Assignment property is sent only when the responsible person changed. With no
        // person, it is Unassigned or Needs volunteer, depending on the assignment-required flag.
        // The third branch is reached only with a non-null person, since both null cases are
        // caught above. There, a server id equal to the session person gives Assigned to me, and
        // any other non-empty id gives Assigned to helper.
        if (mDraft.isResponsiblePersonChanged()) {
            CalendarEvent.ResponsiblePerson responsiblePerson = mDraft.getResponsiblePerson();
            SessionController session = SessionController.getInstance();

            String assigned = null;

            if (responsiblePerson == null && !mDraft.isAssignmentRequired()) {
                assigned = "Unassigned";
            } else if ((responsiblePerson == null || TextUtils.isEmpty(responsiblePerson.getServerId())) && mDraft.isAssignmentRequired()) {
                assigned = "Needs volunteer";
            } else if (responsiblePerson.getServerId().equals(session.getPersonId())) {
                assigned = "Assigned to me";
            } else if (!TextUtils.isEmpty(responsiblePerson.getServerId())) {
                assigned = "Assigned to helper";
            }

            if (assigned != null) {
                props.customProperty("Assignment", assigned);
            }
        }
        props.partner(mDraft.getPartner());
        props.contentTag(mDraft.getPrepopulatedContentTag());
    }

    /*
     * HelperPickerDialogFragment.Callback
     */

    @OnClick(R.id.module_calendar_edit_button_helper)
    public void onHelperDialogButtonClicked() {
        // The button passes an empty bundle, so the picker callbacks receive no extra data from
        // this path.
        showHelperChooserDialog(Bundle.EMPTY);
    }

    @Override
    public void onHelperPickedNeedsVolunteerAsked(Bundle data) {
        // Picker answers that arrive while the view is gone are dropped. Needs volunteer leaves no
        // one assigned but marks assignment as required.
        if (getView() != null) {
            mDraft.setNoResponsiblePeople();
            mDraft.setIsAssignmentRequired(true);
            mDraft.setResponsiblePersonChanged(true);
            refreshAssignView();
        }
    }

    @Override
    public void onHelperPickedUnassignedAsked(Bundle data) {
        if (getView() != null) {
            // Unassigned differs from needs volunteer only by clearing the assignment-required
            // flag.
            mDraft.setNoResponsiblePeople();
            mDraft.setIsAssignmentRequired(false);
            mDraft.setResponsiblePersonChanged(true);
            refreshAssignView();
        }
    }

    @Override
    public void onHelperPickedYouAsked(String serverId, Bundle bundle) {
        if (getView() != null) {
            onHelperPickerPersonAsked(serverId);
            refreshAssignView();
        }
    }

    @Override
    public void onHelperPickedAsked(String serverId, Bundle bundle) {
        if (getView() != null) {
            onHelperPickerPersonAsked(serverId);
            refreshAssignView();
        }
    }

    /**
     * Shared by the "you" and helper answers. The new ResponsiblePerson carries only the server
     * id; RefreshAssignTask fills in the name and avatar later.
     */
    private void onHelperPickerPersonAsked(String serverId) {
        mDraft.setIsAssignmentRequired(true);
        mDraft.setResponsiblePersonChanged(true);
        mDraft.setResponsiblePerson(CalendarEvent.ResponsiblePerson.create(serverId));
    }

    /*
     * Classes
     */

    public class DateClickListener implements View.OnClickListener {
        public Time mTime;

        @Override
        public void onClick(View view) {
            DateListener dataListener = new DateListener(view);
            if (mDatePickerDialog != null) {
                mDatePickerDialog.dismiss();
            }
            if (mTime != null) {
                mDatePickerDialog = DatePickerDialog.newInstance(dataListener,
                        mTime.year, mTime.month, mTime.monthDay);
                mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(getBaseActivity()));
                // The picker is limited to these years, and its clear button is hidden, so
                // onDateCleared is never needed.
                mDatePickerDialog.setYearRange(1970, 2036);
                mDatePickerDialog.setClearButtonVisibility(false);
                mDatePickerDialog.show(getFragmentManager(), FRAG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Keeps the button that was clicked; updateDate compares it with mStartDateBton to decide
     * whether the start or the end changed.
     */
    public class DateListener implements DatePickerDialog.OnDateSetListener {
        public final TextView mView;

        public DateListener(View view) {
            mView = (TextView) view;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int monthDay) {
            updateDate(mView, year, month, monthDay);
        }

        @Override
        public void onDateCleared() {

        }
    }

    /**
     * Same role as DateClickListener for times, but it holds its Time through a WeakReference that
     * refreshTimeListeners replaces on each call.
     */
    public class TimeClickListener implements View.OnClickListener {
        public WeakReference<Time> mTimeRef;

        @Override
        public void onClick(View view) {

            TimeListener timeListener = new TimeListener(view);
            boolean is24HourFormat = DateFormat.is24HourFormat(getBaseActivity());
            if (mTimePickerDialog != null) {
                mTimePickerDialog.dismiss();
            }
            // Until refreshTimeListeners runs, mTimeRef is null and a click opens nothing. The
            // WeakReference targets the fragment's own final Time fields.
            Time time = mTimeRef != null ? mTimeRef.get() : null;
            if (time != null) {
                // We have to re create the timePickerDialog (it takes is24HoursFormat as constructor params)
                mTimePickerDialog = TimePickerDialog.newInstance(timeListener, time.hour, time.minute, is24HourFormat);
                mTimePickerDialog.show(getFragmentManager(), FRAG_TAG_TIME_PICKER);
            }

        }
    }

    public class TimeListener implements TimePickerDialog.OnTimeSetListener {
        public TextView mView;

        public TimeListener(View view) {
            mView = (TextView) view;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            updateTime(mView, hourOfDay, minute);
        }
    }

    /**
     * Both opens the recurrence picker and receives its answer. The dialog gets the start moment,
     * the default time zone id and the current rule, so it opens on the existing recurrence.
     */
    public class RecurrenceRuleClickListener implements View.OnClickListener, RecurrencePickerDialog.OnRecurrenceSetListener {

        @Override
        public void onClick(View view) {
            FragmentManager fragmentManager = getFragmentManager();
            // Any picker already under the tag is dismissed allowing state loss, so a new one can
            // be shown even if the old one's state was saved.
            mRecurrencePickerDialog = (RecurrencePickerDialog) fragmentManager.findFragmentByTag(FRAG_TAG_RECURRENCE_PICKER);
            if (mRecurrencePickerDialog != null) {
                mRecurrencePickerDialog.dismissAllowingStateLoss();
                mRecurrencePickerDialog = null;
            }
            Bundle b = new Bundle();
            b.putLong("bundle_event_start_time", mStartTime.toMillis(true));
            b.putString("bundle_event_time_zone", TimeZone.getDefault().getID());
            b.putString("bundle_event_rrule", mDraft.getRRule());
            mRecurrencePickerDialog = RecurrencePickerDialog.newInstance(this, b);
            mRecurrencePickerDialog.show(fragmentManager, FRAG_TAG_RECURRENCE_PICKER);
        }

        /**
         * When formatRule returns a string, the rule is kept and the event becomes a
         * RecurringEventInstance. A null result, from a null or unsupported rule, clears the rule
         * and makes it a plain CalendarEvent.
         */
        @Override
        public void onRecurrenceSet(String rrule) {
            final String repeatString = formatRule(rrule);
            if (!TextUtils.isEmpty(repeatString)) {
                mRruleBton.setText(repeatString);
                mRruleBton.setEnabled(true);
                mDraft.setRRule(rrule);
                mDraft.setType("RecurringEventInstance");
            } else {
                mDraft.setRRule(null);
                mRruleBton.setText(getString(R.string.module_calendar_edit_does_not_repeat));
                mDraft.setType("CalendarEvent");
            }
        }
    }

    /**
     * Looks up the selected person's caregiver settings, then hides the can't-remind button if
     * email or push calendar reminders are on, and shows it otherwise.
     */
    public class RefreshAlertTask extends AsyncViewTask {
        public final Person mPerson;

        public RefreshAlertTask(View view, Person person) {
            super(view);
            mPerson = person;
        }

        @Override
        public Object doInBackground(Object... params) {
            CareGiverSettings careGiverSettings;
            try {
                careGiverSettings = Content.get().getBaseDao(CareGiverSettings.class).queryBuilder().where()
                        .eq("person_local_id", mPerson.getLocalId()).queryForFirst();
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to load contact for assignment", e);
                careGiverSettings = null;
            }

            return careGiverSettings;
        }

        @Override
        public void onPostExecute(Object result) {
            CareGiverSettings careGiverSettings = (CareGiverSettings) result;
            View attachedView = getAttachedView();
            // The task may finish after the view is gone, so the target view and the fragment's
            // view are both checked before anything changes.
            if (careGiverSettings != null && attachedView != null && ensureView()) {
                if (careGiverSettings.isReceiveEmailCalendarReminders() || careGiverSettings.isReceivePushNotificationCalendarReminders()) {
                    attachedView.setVisibility(View.GONE);
                } else {
                    attachedView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Finds the Contact whose contact_for_person_id equals the first parameter, a responsible
     * person's server id, and writes its name and avatar into both the draft and the assign row.
     */
    public class RefreshAssignTask extends AsyncViewTask {
        public final CalendarEvent mCalendarEvent;

        public RefreshAssignTask(View view, CalendarEvent calendarEvent) {
            super(view);
            mCalendarEvent = calendarEvent;
        }

        @Override
        public Object doInBackground(Object... params) {
            String[] personIds = (String[]) params;
            Contact contact;
            try {
                String personId = personIds[0];
                Content content = Content.get();
                QueryBuilder queryBuilder = content.getBaseDao(Contact.class).queryBuilder();
                queryBuilder.where().eq("contact_for_person_id", personId);
                contact = content.getBaseDao(Contact.class).queryForFirst(queryBuilder.prepare());
            } catch (Exception e) {
                contact = null;
                CareDroidBugReport.report("Failed to load contact for assignment", e);
            }

            return contact;
        }

        @Override
        public void onPostExecute(Object result) {
            Contact contact = (Contact) result;
            View attachedView = getAttachedView();
            BaseActivity activity = getBaseActivity();
            // With no matching contact, or a failed query, the row keeps whatever it showed
            // before.
            if (contact != null && attachedView != null && ensureView()) {
                String name = Contact.resolveNameFromSession(activity, contact.getContactForPersonId(), SessionController.getInstance().getPersonId(), contact.getBestName());

                // Changes the ResponsiblePerson already on the event and sets it back, so the
                // draft carries the display name and avatar used by the assign row.
                CalendarEvent.ResponsiblePerson responsiblePerson = mCalendarEvent.getResponsiblePerson();
                responsiblePerson.setAvatarSmaller(contact.getAvatarMedium());
                responsiblePerson.setServerId(contact.getContactForPersonId());
                responsiblePerson.setBestNameOrYou(name);
                responsiblePerson.setBestNameOrYouTruncated(name);
                mCalendarEvent.setResponsiblePerson(responsiblePerson);

                TextView textView = attachedView.findViewById(R.id.list_item_beloved_name);
                textView.setText(name);

                AvatarCircleView avatarView = attachedView.findViewById(R.id.list_item_beloved_avatar);
                avatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());

                // The reminder notice names the same resolved person shown in the row.
                mWillAlertAssignText.setText(getString(R.string.module_calendar_edit_alerts_will_alert, name));
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // This fragment only creates the beloveds loader; any other id gets null.
        if (id == BELOVEDS_LIST_LOADER_ID) {
            return OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedsQuery, BelovedsPostProcessor.create());
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        // The draft is only loaded after the list is in the adapter, because onDraftLoaded and
        // prepareDraftForCommit read the spinner's selected person.
        if (loader.getId() == BELOVEDS_LIST_LOADER_ID) {
            //noinspection ConstantConditions
            mBelovedsAdapter.updateCollection((List<Person>) data.mPostProcessResult);
            mIsBelovedsListLoaded = true;
            checkShouldLoadDraft();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Each selection writes that beloved's server and local ids into the draft; a null item is
     * ignored by fillDraft.
     */
    public class BelovedsSelectorListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            fillDraft(mBelovedsAdapter.getItem(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Carries the event id, selected, start and end millis, and the quick-event flag into this
     * screen. It travels as JSON in a URI action parameter, or as a Parcel.
     */
    public static class SelectedEventInfos implements Parcelable {

        public static SelectedEventInfos create(long eventId) {
            // Zero fills every time field and the quick-event flag is false.
            return create(eventId, 0, 0, 0, false);
        }

        public static SelectedEventInfos create(long eventId, long selectedTime, long startTime, long endTime, boolean quickEvent) {
            return new SelectedEventInfos(eventId, selectedTime, startTime, endTime, quickEvent);
        }

        public static SelectedEventInfos create(CalendarController.EventInfo eventInfos) {
            return create(eventInfos.id, eventInfos.selectedTime.toMillis(true), eventInfos.startTime.toMillis(true), eventInfos.endTime.toMillis(true), false);
        }

        public static SelectedEventInfos create(long eventId, long startTime, long endTime, boolean quickEvent) {
            return create(eventId, 0, startTime, endTime, quickEvent);
        }

        public final long mEventId;
        public final long mSelectedTime;
        public final long mStartTime;
        public final long mEndTime;
        public final boolean mQuickEvent;

        public SelectedEventInfos(long eventId, long selectedTime, long startTime, long endTime, boolean quickEvent) {
            mEventId = eventId;
            mSelectedTime = selectedTime;
            mStartTime = startTime;
            mEndTime = endTime;
            mQuickEvent = quickEvent;
        }

        /**
         * The parameter is URI-decoded before Gson reads it as JSON.
         */
        public static SelectedEventInfos fromActionParameters(String actionParameters) {
            return GsonFactory.getCacheFactory().fromJson(Uri.decode(actionParameters), SelectedEventInfos.class);
        }

        public long getEventId() {
            return mEventId;
        }

        public long getSelectedTime() {
            return mSelectedTime;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public boolean isQuickEvent() {
            return mQuickEvent;
        }

        @Override
        public String toString() {
            return new StringBuilder("SelectedEventInfos{")
                    .append("mEventId=").append(mEventId)
                    .append(", mSelectedTime=").append(mSelectedTime)
                    .append(", mStartTime=").append(mStartTime)
                    .append(", mEndTime=").append(mEndTime)
                    .append('}').toString();
        }

        /*
         * Parcelable
         */

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the same order the Parcel constructor reads them, and the
            // boolean travels as one byte, 1 or 0.
            dest.writeLong(mEventId);
            dest.writeLong(mSelectedTime);
            dest.writeLong(mStartTime);
            dest.writeLong(mEndTime);
            dest.writeByte((byte) (mQuickEvent ? 1 : 0));
        }

        public SelectedEventInfos(Parcel in) {
            mEventId = in.readLong();
            mSelectedTime = in.readLong();
            mStartTime = in.readLong();
            mEndTime = in.readLong();
            mQuickEvent = in.readByte() != 0;
        }

        public static final Creator<SelectedEventInfos> CREATOR = new Creator<SelectedEventInfos>() {
            @Override
            public SelectedEventInfos createFromParcel(Parcel in) {
                return new SelectedEventInfos(in);
            }

            @Override
            public SelectedEventInfos[] newArray(int size) {
                return new SelectedEventInfos[size];
            }
        };

        public String toActionParameters() {
            return GsonFactory.getCacheFactory().toJson(this);
        }
    }

    @Override
    public boolean saveDraftToDatabase() {
        // A linked occurrence of a series that has not yet been customized must first ask whether
        // to change one or all. The answer reaches updateRecurrenceEventAction, which calls the
        // base save directly and so does not land back here.
        if (!TextUtils.isEmpty(mDraft.getRecurringEventId()) && !mDraft.isCustomizedRecurringEvent()) {
            showCustomRecurrenceEventDialog();
            return false;
        }

        return super.saveDraftToDatabase();
    }

    /**
     * Changing the start date moves the end by the same year, month and day offsets, and normalize
     * fixes any overflow. For example, start 10th, end 12th, new start 30th: the end day is 32,
     * which in a 31-day month rolls to the 1st of the next month. Changing the end date to before
     * the start clamps the end to the start moment.
     */
    private void updateDate(TextView view, int year, int month, int monthDay) {
        final Time startTime = mStartTime;
        final Time endTime = mEndTime;

        long millisStart;
        long millisEnd;

        if (view == mStartDateBton) {
            int yearDuration = endTime.year - startTime.year;
            int monthDuration = endTime.month - startTime.month;
            int monthDayDuration = endTime.monthDay - startTime.monthDay;

            startTime.year = year;
            startTime.month = month;
            startTime.monthDay = monthDay;

            millisStart = startTime.normalize(true);

            endTime.year = year + yearDuration;
            endTime.month = month + monthDuration;
            endTime.monthDay = monthDay + monthDayDuration;

            millisEnd = endTime.normalize(true);
        } else {
            millisStart = startTime.toMillis(true);
            endTime.year = year;
            endTime.month = month;
            endTime.monthDay = monthDay;

            millisEnd = endTime.normalize(true);

            if (endTime.before(startTime)) {
                endTime.set(startTime);
                millisEnd = millisStart;
            }
        }

        // The end time button is refreshed too, because clamping can change the end's time of day.
        setDate(mStartDateBton, millisStart);
        setDate(mEndDateBton, millisEnd);
        setTime(mEndTimeBton, millisEnd);
        refreshTimeListeners();
    }

    /**
     * Changing the start time keeps the hour and minute gap. For example, 10:00 to 11:30 with a
     * new start of 23:00 gives an end of 24:30, normalized to 00:30 the next day. An end set
     * earlier than the start moves to the day after the start's day; for example, start 22:00 and
     * end 01:00 gives 01:00 on the next day.
     */
    private void updateTime(TextView view, int hour, int minute) {
        final Time startTime = mStartTime;
        final Time endTime = mEndTime;

        long millisStart;
        long millisEnd;

        if (view == mStartTimeBton) {
            int hourDuration = endTime.hour - startTime.hour;
            int minuteDuration = endTime.minute - startTime.minute;

            startTime.hour = hour;
            startTime.minute = minute;

            millisStart = startTime.normalize(true);

            endTime.hour = hour + hourDuration;
            endTime.minute = minute + minuteDuration;
        } else {
            millisStart = startTime.toMillis(true);
            endTime.hour = hour;
            endTime.minute = minute;

            if (endTime.before(startTime)) {
                endTime.monthDay = startTime.monthDay + 1;
            }
        }

        // One normalize covers both branches, so overflowing hours, minutes or days roll into the
        // date before the buttons are written.
        millisEnd = endTime.normalize(true);

        setTime(mStartTimeBton, millisStart);
        setTime(mEndTimeBton, millisEnd);
        // The end date button is rewritten because a time change can roll the end onto another
        // day.
        setDate(mEndDateBton, millisEnd);
        refreshTimeListeners();
    }

    private void setDate(TextView view, long millis) {
        // Joda builds the date and time from millis in the default zone, which matches the
        // local-zone Time fields shown on the buttons.
        LocalDate date = new LocalDate(millis);
        view.setText(date.toString(DateUtils.FULL_DATE_FORMAT));
    }

    private void setTime(TextView view, long millis) {
        LocalTime time = new LocalTime(millis);
        view.setText(time.toString(DateUtils.H_M_FORMAT));
    }

    private void updateStartsAndEndsAt(CalendarEvent draft) {

        // Both times are switched to UTC before formatting, so the stored strings end in Z and
        // read as UTC.
        Time startTimeUTC = TimeUtils.getTimeSwitchedToTZ(mStartTime, "UTC");
        String startTimeStrUTC = startTimeUTC.format("%Y-%m-%dT%H:%M:%SZ");
        Time endTimeUTC = TimeUtils.getTimeSwitchedToTZ(mEndTime, "UTC");
        String endTimeStrUTC = endTimeUTC.format("%Y-%m-%dT%H:%M:%SZ");

        draft.setStartsAt(startTimeStrUTC);
        draft.setEndAt(endTimeStrUTC);
    }

    /**
     * With no responsible person, a text line shows needs volunteer or not assigned, based on the
     * required flag. Otherwise the person row is shown at once and filled in later by
     * RefreshAssignTask.
     */
    private void refreshAssignView() {
        CalendarEvent.ResponsiblePerson responsiblePerson = mDraft.getResponsiblePerson();
        if (responsiblePerson == null) {
            if (mDraft.isAssignmentRequired()) {
                mAssignViewText.setText(getString(R.string.helper_picker_dialog_needs_volunteer));
                mWillAlertAssignText.setText(getString(R.string.module_calendar_edit_alerts_will_alert_everyone_assign_to_change));
                mAssignViewBeloved.setVisibility(View.GONE);
                mAssignViewText.setVisibility(View.VISIBLE);
            } else {
                mAssignViewText.setText(getString(R.string.module_calendar_edit_accessibility_pick_no_assigned));
                mWillAlertAssignText.setText(getString(R.string.module_calendar_edit_alerts_will_alert_everyone_assign_to_change));
                mAssignViewBeloved.setVisibility(View.GONE);
                mAssignViewText.setVisibility(View.VISIBLE);
            }

        } else {
            new RefreshAssignTask(mAssignViewBeloved, mDraft).execute(new String[]{responsiblePerson.getServerId()});
            mAssignViewText.setVisibility(View.GONE);
            mAssignViewBeloved.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAlertState() {
        if (mPersonSelected != null) {
            // Without a selected person no task starts, and the can't-remind button keeps its
            // current visibility.
            new RefreshAlertTask(mCantRemindBton, mPersonSelected).execute(new Void[0]);
        }
    }

    @OnClick({R.id.module_calendar_edit_cant_remind_button})
    public void onCantRemindButtonClicked(View v) {
        onHandleChangeSettings(v);
    }

    /**
     * Focus is taken first, and then the beloved notification settings screen for this URI's
     * person is requested from the module callback.
     */
    private void onHandleChangeSettings(View v) {

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        mCallback.onModuleActionAsked(ModuleUri.performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters())
                .forPerson(getUri())
                .on("settings")
                .build());
    }

    /**
     * Pairs with resolveFragments: the dialogs drop their references to this fragment when its
     * view goes, and get new ones when the view is rebuilt.
     */
    private void releaseFragments() {
        if (mRecurrencePickerDialog != null) {
            mRecurrencePickerDialog.setOnRecurrenceSetListener(null);
            mRecurrencePickerDialog = null;
        }
        if (mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(null);
            mHelperPickerDialogFragment = null;
        }
        if (mCustomRecurrentEventDialogFragment != null) {
            mCustomRecurrentEventDialogFragment.setCallback(null);
            mCustomRecurrentEventDialogFragment = null;
        }
    }

    private void resolveFragments() {
        FragmentManager fragmentManager = getFragmentManager();

        mRecurrencePickerDialog = (RecurrencePickerDialog) fragmentManager.findFragmentByTag(FRAG_TAG_RECURRENCE_PICKER);
        if (mRecurrencePickerDialog != null) {
            mRecurrencePickerDialog.setOnRecurrenceSetListener(mRecurrenceClickListener);
        }
        mHelperPickerDialogFragment = (HelperPickerDialogFragment) fragmentManager.findFragmentByTag(FRAG_TAG_HELPER_PICKER);
        if (mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(this);
        }
        mCustomRecurrentEventDialogFragment = (CustomRecurrentEventDialogFragment) fragmentManager.findFragmentByTag(FRAG_TAG_CUSTOM_REC_EVENT_DIALOG);
        if (mCustomRecurrentEventDialogFragment != null) {
            mCustomRecurrentEventDialogFragment.setCallback(this);
        }
    }

    private void refreshRepeatView() {

        // The recurrence button is disabled for refill reminders and for customized series. Refill
        // reminders also show a notice whose medication phrase is clickable and hide the from and
        // to rows.
        boolean isRefillReminder = mDraft.isRefillReminder();

        mRruleBton.setEnabled(!mDraft.isCustomizedRecurringEvent() && !isRefillReminder);
        mRruleNotAllowed.setVisibility(mDraft.isRefillReminder() ? View.VISIBLE : View.GONE);

        if (isRefillReminder) {
            final String medicationLabel = getString(R.string.module_calendar_edit_rrule_no_allowed_label_part);
            mRruleNotAllowed.setText(getString(R.string.module_calendar_edit_rrule_no_allowed_label, medicationLabel));
            mRruleNotAllowed.clickify(CareDroidTheme.getInstance().getPrimaryColor(), this, medicationLabel);
            mFromRow.setVisibility(View.GONE);
            mToRow.setVisibility(View.GONE);
        }

        // An empty or null rule shows does not repeat; any other rule is shown through formatRule.
        if (TextUtils.isEmpty(mDraft.getRRule())) {
            mRruleBton.setText(getString(R.string.module_calendar_edit_does_not_repeat));
        } else {
            mRruleBton.setText(formatRule(mDraft.getRRule()));
        }
    }

    /**
     * Returns null for a null rule and the does-not-repeat text for an empty one. A parsed rule
     * returns formatted text only when the formatter produces a string and the recurrence picker
     * can handle it; otherwise it returns null.
     */
    private String formatRule(String rRule) {
        String repeatString = null;
        boolean canRepeat = false;
        if (rRule != null) {
            repeatString = getString(R.string.module_calendar_edit_does_not_repeat);
            canRepeat = true;
            mEventRecurrence.parse(rRule);
            // The start date is set after parsing, so the formatted text is based on the current
            // start moment.
            mEventRecurrence.setStartDate(mStartTime);
            if (!TextUtils.isEmpty(rRule)) {
                repeatString = EventRecurrenceFormatter.getRepeatString(getBaseActivity(), getResources(), mEventRecurrence,
                        true);

                if (repeatString != null) {
                    canRepeat = RecurrencePickerDialog.canHandleRecurrenceRule(mEventRecurrence);
                } else {
                    repeatString = getString(R.string.module_calendar_edit_custom);
                    canRepeat = false;
                }
            }
        }
        return canRepeat ? repeatString : null;
    }

    /**
     * Points the date listeners straight at the Time fields, and the time listeners at them
     * through fresh WeakReferences. It runs after every date or time change and on restore.
     */
    private void refreshTimeListeners() {
        mStartDateClickListener.mTime = mStartTime;
        mStartTimeClickListener.mTimeRef = new WeakReference<>(mStartTime);
        mEndDateClickListener.mTime = mEndTime;
        mEndTimeClickListener.mTimeRef = new WeakReference<>(mEndTime);

    }

    /**
     * Writes the chosen reminder value into whichever of the two reminder fields belongs to the
     * spinner it was built with.
     */
    public class AlertSelectedListener implements AdapterView.OnItemSelectedListener {

        public final Spinner mSpinner;


        public AlertSelectedListener(Spinner spinner) {
            this.mSpinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ReminderChoicesAdapter.ReminderChoice reminderChoice = mReminderChoicesAdapter.getItem(position);
            if (reminderChoice != null) {
                if (mSpinner == mAlertSpinner1) {
                    mDraft.setReminder1(reminderChoice.getValue());
                } else if (mSpinner == mAlertSpinner2) {
                    mDraft.setReminder2(reminderChoice.getValue());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Called from three places, and loads the draft once all of its prerequisites are present.
     * Everyone mode needs the user and the beloveds list; otherwise it needs the user and the
     * selected person.
     */
    private void checkShouldLoadDraft() {
        if (ModuleUri.isEveryone(getUri())) {
            if (mPersonYou != null && mIsBelovedsListLoaded) {
                loadDraft();
            }
        } else {
            if (mPersonYou != null && mPersonSelected != null) {
                loadDraft();
            }
        }
    }

    @Override
    public void onSegmentsLoaded() {
        checkShouldLoadDraft();
    }

    @Override
    public void onSegmentUserLoaded(Person me) {
        super.onSegmentUserLoaded(me);
        checkShouldLoadDraft();
    }

    /**
     * Asks the content layer to restore the refill medication by its id under
     * REFILL_REMINDER_MEDICATION_LOADER_ID. The answer arrives as a RestoreContentEvent, and any
     * failure while building the query is reported.
     */
    @Override
    public void onClick(View v, int flag, String selectedText) {
        // The clickable label opens the medication of the refill reminder
        QueryBuilder queryBuilder;
        try {
            queryBuilder = content().getBaseDao(Medication.class).queryBuilder();
            queryBuilder.where().eq("id", mDraft.getRefillMedicationId());
            Content.get().edit().restore(REFILL_REMINDER_MEDICATION_LOADER_ID, Medication.class, queryBuilder, null);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to query medication for refill reminder", e);
        }
    }

    @Subscribe
    public void onRefillReminderMedicationLoaded(RestoreContentEvent event) {
        // If the restore found the medication, it is opened in a modal viewer through
        // onDraftSaved. A successful restore with no content means the medication is not synced
        // yet, and a toast says so.
        if (ensureView() && event != null && event.mLoaderId == REFILL_REMINDER_MEDICATION_LOADER_ID && event.isSuccess()) {
            if (event.mContent != null) {
                onDraftSaved(true, ModuleUri.performActionViewer().modal().forPerson(getUri()).on("medications").withId(event.mContent.getLocalId()).build());
            } else {
                CareDroidToast.showText(getContext(), getString(R.string.module_medication_refill_med_not_synced), CareDroidToast.Style.ALERT, Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Both answers record the chosen action and then save through the base class, skipping the
     * prompt in saveDraftToDatabase.
     */
    @Override
    public void onOneAsked(CalendarEvent calendarEvent, Bundle data) {
        updateRecurrenceEventAction("update_one");
    }

    @Override
    public void onAllAsked(CalendarEvent calendarEvent, Bundle data) {
        updateRecurrenceEventAction("update_all");
    }

    /**
     * True only when the URI carries selection info with the quick-event flag set.
     */
    private boolean isEventFromQuickEventDialog() {
        SelectedEventInfos selectedEventInfos = getSelectedEventInfos();
        return selectedEventInfos != null && selectedEventInfos.isQuickEvent();
    }

    /**
     * Deletes the stored row with this draft's local id through a parallel DeleteContentTask; a
     * failure to build the statement is ignored.
     */
    private void deleteDraft() {
        try {
            DeleteBuilder builder = Content.get().getBaseDao(CalendarEvent.class).deleteBuilder();
            builder.where().idEq(mDraft.getLocalId());
            Content.Edit edit = content().edit();
            PreparedDelete delete = builder.prepare();
            edit.new DeleteContentTask<>(CALENDAR_EVENT_DELETE_ID)
                    .executeParallel(new Content.Edit.DeleteTaskParameters[]{edit.new DeleteTaskParameters<>(CalendarEvent.class, delete)});
        } catch (SQLException ignored) {
        }
    }

    /**
     * Nothing is shown while paused. Any older copy is removed in the same transaction that shows
     * the new dialog, so only one is ever attached.
     */
    private void showHelperChooserDialog(Bundle data) {
        if (!isPaused()) {
            FragmentManager fragmentManager = getFragmentManager();
            final Fragment existingFragment = fragmentManager.findFragmentByTag(FRAG_TAG_HELPER_PICKER);

            @SuppressWarnings("ConstantConditions") final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (existingFragment != null) {
                fragmentTransaction.remove(existingFragment);
            }

            // The picker opens with needs volunteer marked only when assignment is required and no
            // one is set; otherwise it opens on the current person's server id, if any.
            final boolean needsVolunteer = mDraft.isAssignmentRequired() && mDraft.getResponsiblePerson() == null;
            final String personId = mDraft.getResponsiblePerson() != null ? mDraft.getResponsiblePerson().getServerId() : null;

            mHelperPickerDialogFragment = HelperPickerDialogFragment.newInstance(0, ModuleUri.getPersonId(getUri()), personId, needsVolunteer, data);
            mHelperPickerDialogFragment.setCallback(this);
            mHelperPickerDialogFragment.show(fragmentTransaction, FRAG_TAG_HELPER_PICKER);
        }
    }

    /**
     * Same pattern as the helper picker: nothing while paused, and an old copy is replaced in one
     * transaction.
     */
    private void showCustomRecurrenceEventDialog() {
        if (!isPaused()) {
            FragmentManager fragmentManager = getFragmentManager();
            final Fragment existingFragment = fragmentManager.findFragmentByTag(FRAG_TAG_CUSTOM_REC_EVENT_DIALOG);

            @SuppressWarnings("ConstantConditions") final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (existingFragment != null) {
                fragmentTransaction.remove(existingFragment);
            }

            mCustomRecurrentEventDialogFragment = CustomRecurrentEventDialogFragment.newInstance(ModuleUri.getEntityId(getUri()), R.string.custom_recurrent_event_update_all, R.string.custom_recurrent_event_update_one,null);
            mCustomRecurrentEventDialogFragment.setCallback(this);
            mCustomRecurrentEventDialogFragment.show(fragmentTransaction, FRAG_TAG_CUSTOM_REC_EVENT_DIALOG);
        }
    }

    /**
     * Only the first action parameter is read; with no parameters, the result is null and callers
     * fall back to defaults.
     */
    private SelectedEventInfos getSelectedEventInfos() {
        SelectedEventInfos selectedEventInfos = null;
        Uri uri = getUri();
        List<String> actionParameters = ModuleUri.getActionParameters(uri);
        if (actionParameters != null && actionParameters.size() > 0) {
            selectedEventInfos = SelectedEventInfos.fromActionParameters(actionParameters.get(0));
        }
        return selectedEventInfos;
    }

    /**
     * Null is ignored, so the draft keeps its earlier person.
     */
    private void fillDraft(Person person) {
        if (person != null) {
            mDraft.setPersonId(person.getId());
            mDraft.setPersonLocalId(person.getLocalId());
        }
    }

    private void updateRecurrenceEventAction(String recurrentUpdateType) {
        mDraft.setRecurrentEventAction(recurrentUpdateType);
        super.saveDraftToDatabase();
    }
}
