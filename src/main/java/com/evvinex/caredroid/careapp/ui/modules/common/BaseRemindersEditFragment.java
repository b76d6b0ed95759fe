/*
 * Edits a module's reminders, each a recurrence rule plus a 24-hour time, as rows of clickable
 * text inside a container. onCreate builds an edit cache by reflection and a loader. The loader
 * runs through the content layer and has the subclass fill the cache. A ContentOperationEvent
 * carrying LOADER_ID then rebuilds every row. Click listeners open time or recurrence pickers,
 * write the result into the shared reminder object and mark its State UPDATED unless it is still
 * CREATED, while subclasses decide which actions are allowed, their colours and how the cache
 * becomes module changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.RecurrenceCustomPicker;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class BaseRemindersEditFragment<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> extends
        BaseFragment {

    public static final String TAG = BaseRemindersEditFragment.class.getCanonicalName();
    /**
     * Derived from TAG; onContentOperation ignores events with any other id, and loadReminders
     * uses it to avoid starting a second load.
     */
    public static final long LOADER_ID = Authorities.createLoaderId(TAG, "loader.id");

    public static final String FRAG_TAG_TIME_PICKER = Authorities.createKeyConst(TAG, "fragmentTagTimePicker");
    public static final String FRAG_TAG_RECURRENCE_PICKER = Authorities.createKeyConst(TAG, "fragmentTagRecurrencePicker");

    /**
     * Shared by all instances; it turns the stored 24-hour remindAt string into displayed time and
     * parses it back.
     */
    public static Formatter.CZFormatter sFormatter = Formatter.CZFormatter.getInstance();

    /**
     * Recurrence phrases filled once in onCreate and shared across instances; they are made
     * clickable in every row and used to tell frequency clicks from time clicks.
     */
    public static List<String> sRecurrenceConstants;

    public enum DialogType { RECURRENCE, FREQUENCY }

    /**
     * Its listener is detached in onDestroyView before the reference is dropped.
     */
    public FrequencyPickerDialog mFrequencyPicker;

    @BindView(R.id.module_reminders_edit_root)
    public LinearLayout mRootView;

    @BindView(R.id.module_reminders_edit_container)
    public LinearLayout mContainer;

    @BindView(R.id.list_item_reminder_edit_add_text)
    public TextView mAddView;

    /**
     * Set after a successful load; while true, a recreated view is filled from the existing cache
     * instead of loading again.
     */
    public boolean mLoaded;

    /**
     * Created in onCreate and kept for the fragment's lifetime, so every method that reads
     * getEditCache needs onCreate to have run.
     */
    public RemindersLoader<PARENT, REMINDER, CACHE> mRemindersLoader;

    /**
     * Lowercases the given text and returns true when any recurrence constant occurs in it as a
     * substring; the constants are compared as stored, and onCreate must already have set
     * sRecurrenceConstants.
     */
    public static boolean recurrenceContains(String constants) {
        for (String recurrence : sRecurrenceConstants) {
            if (constants.toLowerCase().contains(recurrence)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ensure that this is the correct place to edit the reminders
     */
    public abstract boolean ensureAction(CACHE editCache, Action action);

    /**
     * Implementors need to provide the ability to resolve reminders modifications
     */
    public abstract boolean resolveRemindersModifications(PARENT module, boolean isChanged) throws Exception;

    /**
     * Implementors need to create the reminder :)
     *
     * @return non null reminder object
     */
    public abstract REMINDER createReminder();

    /**
     * Implementors need to provide a way to populate the edit cache with the current module reminders
     */
    public abstract void fillCache(CACHE editCache) throws Exception;

    /**
     * Implementors need to be able to send the color corresponding to the desired action
     *
     * @return color integer
     */
    public abstract int resolveColorFromAction(Context context, CACHE editCache, Action action);

    /**
     * Reports the cache's own change flag, or false before onCreate has created the loader.
     */
    public boolean isChanged() {
        if (mRemindersLoader != null) {
            return mRemindersLoader.getEditCache().isChanged();
        }
        return false;
    }

    /**
     * @return true if reminder exist in edit cache
     */
    public boolean isReminderExists(CACHE reminders, REMINDER editedReminder) {
        // Matches with equals on the cache keys, so the result depends on Reminder.equals rather
        // than on identity.
        for (Reminder reminder : reminders.keySet()) {
            if (reminder.equals(editedReminder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Instantiates the third type argument (CACHE) of the concrete subclass through its
     * no-argument constructor, read from the generic superclass by reflection; any failure yields
     * null.
     */
    public CACHE createCache() {
        try {
            Class<CACHE> clazz = ReflectUtils.getSuperClazzGeneric(getClass(), 2);
            return clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A new row starts as a daily rule at the next time the cache offers, and it is appended
     * directly instead of rebuilding the whole list.
     */
    @OnClick(R.id.list_item_reminder_edit_add_text)
    public void onAddReminderClicked() {
        final CACHE reminders = mRemindersLoader.getEditCache();
        // The subclass may veto creation, in which case the cache and the rows stay unchanged.
        if (ensureAction(reminders, BaseRemindersEditFragment.Action.CREATE_TIME)) {
            REMINDER newReminder = createReminder();
            newReminder.setRRule("FREQ=DAILY");
            newReminder.setRemindAt(reminders.getNextAvailableReminder(true));
            // CREATED lets RemoveReminderListener drop it without confirmation and keeps later
            // edits from marking it UPDATED.
            reminders.put(newReminder, new State(State.Operation.CREATED));
            View reminderView = newReminderView(mContainer, reminders, newReminder);
            bindReminderView(reminderView, newReminder, reminders);
            mContainer.addView(reminderView);
        }
    }

    /**
     * Receives load results from the event bus; a success sets mLoaded before rebuilding, so later
     * view recreations reuse the cache.
     */
    @Subscribe
    public void onContentOperation(ContentOperationEvent event) {
        if (ensureView() && event != null) {
            if (event.mLoaderId == LOADER_ID) {
                if (event.isSuccess()) {
                    mLoaded = true;
                    refreshRemindersView();
                } else {
                    // A failure leaves mLoaded false, so the next loadReminders starts the load
                    // again.
                    CareDroidBugReport.report("Failed while trying to create reminder edit", event.mResult);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled once per process with the activity's recurrence phrases and reused by every later
        // instance.
        if (sRecurrenceConstants == null) {
            sRecurrenceConstants = EventRecurrenceUtils.getRecurrenceConstants(getActivity());
        }
        // The cache comes from createCache, so a subclass whose CACHE type cannot be instantiated
        // gets a loader holding null.
        mRemindersLoader = new RemindersLoader<>(this, getUri(), createCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views bound during super.onCreateView are used right below, so binding has to happen
        // there.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Setup layout transitions
        mRootView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        mContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        // Removes the delay before siblings shift when a row is removed, so the gap closes while
        // the row disappears.
        mContainer.getLayoutTransition().setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        // Runs on every view creation; loadReminders decides between refilling from the cache and
        // starting a load.
        loadReminders();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before the picker reference is dropped and before super tears
        // down the view.
        if (mFrequencyPicker != null) {
            mFrequencyPicker.setOnFrequencySetListener(null);
            mFrequencyPicker = null;
        }
        super.onDestroyView();
    }

    /**
     * Rebuilds every row from the cache, both after a load and when a recreated view is refilled.
     */
    @SuppressLint("InflateParams")
    public void refreshRemindersView() {
        // A posted refresh or a late event can arrive after the view is gone, so nothing is
        // touched then.
        if (getView() != null && isAdded()) {
            CACHE editCache = mRemindersLoader.getEditCache();
            mContainer.removeAllViews();
            for (Map.Entry<REMINDER, State> entry : editCache.entrySet()) {
                REMINDER reminder = entry.getKey();
                State state = entry.getValue();
                // DELETED entries stay in the cache for the subclass to resolve, but they get no
                // row.
                if (state.getOperation() != State.Operation.DELETED) {
                    View reminderView = newReminderView(mContainer, editCache, reminder);
                    bindReminderView(reminderView, reminder, editCache);
                    mContainer.addView(reminderView);
                }
            }
            // The add text takes the colour the subclass gives for CREATE_TIME.
            mAddView.setTextColor(resolveColorFromAction(getActivity(), editCache, Action.CREATE_TIME));
        }
    }

    /**
     * Forgets the finished load, so loadReminders starts a new one unless one is already running.
     */
    public void reload() {
        mLoaded = false;
        loadReminders();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_reminders_edit;
    }

    /**
     * Writes the recurrence text and the time text into a row and makes their phrases clickable; a
     * row whose reminder is no longer a cache key is left as it is.
     */
    private void bindReminderView(View reminderView, REMINDER reminder, CACHE reminders) {
        if (reminders.containsKey(reminder)) {
            // Both texts share one list of clickable phrases: all recurrence constants, the
            // formatted time and, when non-empty, the formatted rule. Each listener later filters
            // clicks by the phrase it receives.
            ArrayList<String> linkify = new ArrayList<>(sRecurrenceConstants);
            String recurrence = EventRecurrenceUtils.formatRRule(getActivity(), reminder.getRRule());
            String time = sFormatter.formatTimeFrom24H(reminder.getRemindAt());
            linkify.add(time);
            if (!TextUtils.isEmpty(recurrence)) {
                linkify.add(recurrence);
            }
            SpannableTextView frequencyText = (SpannableTextView) reminderView.findViewById(R.id.list_item_reminder_edit_frequency_text);
            if (frequencyText != null) {
                frequencyText.setText(recurrence);
                // Clicks go to ReminderFrequencyClickListener, with links coloured for
                // EDIT_FREQUENCY.
                frequencyText.spannify(resolveColorFromAction(getActivity(), reminders, Action.EDIT_FREQUENCY), true, new ReminderFrequencyClickListener<>(this, reminder, reminders), linkify);
            }
            SpannableTextView timeText = (SpannableTextView) reminderView.findViewById(R.id.list_item_reminder_edit_time_text);
            if (timeText != null) {
                timeText.setText(time);
                // Clicks go to ReminderTimeClickListener, with links coloured for EDIT_TIME.
                timeText.spannify(resolveColorFromAction(getActivity(), reminders, Action.EDIT_TIME), true, new ReminderTimeClickListener<>(this, reminder, reminders), linkify);
            }
        }
    }

    private void loadReminders() {
        if (mLoaded) {
            // The load already finished, so a recreated view is filled from the cache once it is
            // attached.
            mContainer.post(this::refreshRemindersView);
        } else if (!Content.get().edit().isLoading(LOADER_ID)) {
            // Runs RemindersLoader.run through the content layer; completion comes back as a
            // ContentOperationEvent.
            Content.get().edit().perform(LOADER_ID, mRemindersLoader, null);
        }
    }

    /**
     * Create a reminder view with a list item reminder edit layout
     *
     * @return a new reminder view
     */
    private View newReminderView(LinearLayout containerView, CACHE reminders, REMINDER reminder) {
        // Inflates with mContainer as layout parent but without attaching; the caller adds the
        // row.
        final View reminderView = CareDroidTheme.from(getActivity()).inflate(R.layout.list_item_reminder_edit, mContainer, false);
        final ImageView removeImage = (ImageView) reminderView.findViewById(R.id.list_item_reminder_edit_icon);
        // The remove listener keeps the row and its container so it can take the row out by
        // itself.
        removeImage.setOnClickListener(new RemoveReminderListener<>(this, containerView, reminderView, reminder, reminders));
        removeImage.setColorFilter(resolveColorFromAction(getActivity(), reminders, Action.REMOVE_TIME));
        return reminderView;
    }

    /**
     * Actions the subclass is asked about in ensureAction and resolveColorFromAction.
     */
    public enum Action {
        CREATE_TIME,
        REMOVE_TIME,
        EDIT_TIME,
        EDIT_FREQUENCY
    }

    /**
     * Class responsible for the loading process
     */
    public static final class RemindersLoader<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> implements RunnableExt {

        /**
         * ModuleUri reads the person id from this URI to look up the patient's settings.
         */
        public final Uri mUri;

        /**
         * The {@link com.evvinex.caredroid.careapp.model.Settings} of the
         * patient that belongs to the caremodule we are modifying
         */
        public Settings mPersonSettings;

        /**
         * The cache containing all references to the reminders {@link Reminder}
         */
        public final CACHE mEditCache;

        /**
         * The current fragment attached to that loader {@link BaseRemindersEditFragment}
         */
        public final WeakReference<BaseRemindersEditFragment<PARENT, REMINDER, CACHE>> mFragmentRef;

        /**
         * Default constructor
         *
         * @param fragment  the fragment owner of the loader {@link BaseRemindersEditFragment}
         * @param uri       the uri describing the resource the loader operates with
         * @param editCache the edit cache
         */
        public RemindersLoader(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, Uri uri, CACHE editCache) {
            // Weak, so a pending load does not keep the fragment alive.
            this.mFragmentRef = new WeakReference<>(fragment);
            this.mUri = uri;
            this.mEditCache = editCache;
        }

        /**
         * getter for the edit cache that has been fulfill during the content process
         *
         * @return The cache containing all references to the reminders {@link Reminder}
         */
        public CACHE getEditCache() {
            return mEditCache;
        }

        /**
         * getter for the person settings that has been fulfill during the content process
         *
         * @return The {@link com.evvinex.caredroid.careapp.model.Settings} of the patient that belongs to the caremodule we are modifying
         */
        public Settings getPersonSettings() {
            return mPersonSettings;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() throws Exception {
            // Does nothing once the fragment has been collected; otherwise it loads the patient's
            // Settings by person_local_id and then lets the subclass fill the cache, in that
            // order.
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            if (fragment != null) {
                mPersonSettings = OrmLiteUtils.queryBy(Settings.class, "person_local_id", ModuleUri.getPersonId(mUri));
                fragment.fillCache(mEditCache);
            }
        }
    }

    /**
     * Base listener
     * Only used to keep references to the owner fragment and the edit cache
     */
    public static class BaseReminderListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> {

        public final CACHE mEditCache;

        /**
         * Weak, so listeners held by views and dialogs do not keep a destroyed fragment reachable;
         * every handler checks it for null first.
         */
        public final WeakReference<BaseRemindersEditFragment<PARENT, REMINDER, CACHE>> mFragmentRef;

        public BaseReminderListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, CACHE editCache) {
            this.mFragmentRef = new WeakReference<>(fragment);
            this.mEditCache = editCache;
        }
    }

    /**
     * Listen to click on a reminder frequency clickify
     */
    public static class ReminderFrequencyClickListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> extends
            BaseReminderListener<PARENT, REMINDER, CACHE> implements SpannableTextView.ClickifyListener {

        public final REMINDER mReminder;

        public ReminderFrequencyClickListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            this.mReminder = reminder;
        }

        @Override
        public void onClick(View view, int position, String text) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            // Reacts only to recurrence phrases: either the text contains a constant, or replacing
            // its first run of digits by n gives an exact constant, so a clicked count such as 3
            // matches a constant written with n.
            if (fragment != null && (recurrenceContains(text) || sRecurrenceConstants.contains(text.replaceFirst("\\d+", "n")))) {
                if (fragment.ensureAction(mEditCache, BaseRemindersEditFragment.Action.EDIT_FREQUENCY)) {
                    Bundle args = new Bundle();
                    // The picker starts from the reminder's current rule.
                    args.putString("bundle_event_rrule", mReminder.getRRule());
                    // The result comes back through FrequencyListener, which updates the clicked
                    // row in place.
                    RecurrenceCustomPicker.create().viewOption(RecurrenceCustomPicker.ViewType.MEDICATION).args(args)
                            .listener(new FrequencyListener<>(fragment, view, mReminder, mEditCache)).build().show(fragment.getChildFragmentManager(),
                            FRAG_TAG_RECURRENCE_PICKER);
                }
            }
        }
    }

    /**
     * Responsible for binding the results from the recurrence and frequency pickers
     */
    public static class FrequencyListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> extends
            BaseReminderListener<PARENT, REMINDER, CACHE> implements RecurrencePickerDialog.OnRecurrenceSetListener,
            FrequencyPickerDialog.OnFrequencySetListener {

        public final REMINDER mReminder;

        public final View mReminderView;

        public FrequencyListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, View reminderView, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            this.mReminderView = reminderView;
            this.mReminder = reminder;
        }

        @Override
        public void onRecurrenceSet(String rrule) {
            // Both picker callbacks funnel into setRRule.
            setRRule(rrule);
        }

        @Override
        public void onFrequencySet(String rrule) {
            setRRule(rrule);
        }

        /**
         * Applies a picked rule only when the action is allowed, the reminder is still in the
         * cache and the rule actually differs; an unchanged rule leaves the State untouched.
         */
        public final void setRRule(String rrule) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            if (fragment != null && fragment.ensureAction(mEditCache, BaseRemindersEditFragment.Action.EDIT_FREQUENCY)) {
                if (mEditCache.containsKey(mReminder)) {
                    if (!TextUtils.equals(mReminder.getRRule(), rrule)) {
                        State state = mEditCache.get(mReminder);
                        mReminder.setRRule(rrule);
                        // A CREATED reminder stays CREATED, so removal still drops it without
                        // confirmation; any other reminder becomes UPDATED.
                        if (state.getOperation() != State.Operation.CREATED) {
                            state.setOperation(State.Operation.UPDATED);
                        }
                        // Rebinds the same row rather than rebuilding the whole list.
                        fragment.bindReminderView(mReminderView, mReminder, mEditCache);
                    }
                }
            }

        }

    }

    /**
     * Listen to click on a reminder time clickify
     */
    public static class ReminderTimeClickListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> extends
            BaseReminderListener<PARENT, REMINDER, CACHE> implements SpannableTextView.ClickifyListener {

        public final REMINDER mReminder;

        public ReminderTimeClickListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            this.mReminder = reminder;
        }

        @Override
        public void onClick(View view, int position, String text) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            // Ignores clicks on recurrence phrases, which belong to the frequency listener.
            if (fragment != null && !recurrenceContains(text)) {
                if (fragment.ensureAction(mEditCache, BaseRemindersEditFragment.Action.EDIT_TIME)) {
                    // Starts the picker at the stored time, or at the current time when none is
                    // stored.
                    Date date = !TextUtils.isEmpty(mReminder.getRemindAt()) ? sFormatter.getTimeFrom24H(mReminder.getRemindAt()) : new Date();
                    Time time = new Time();
                    time.setToNow();
                    time.set(date.getTime());
                    // normalize fills valid hour and minute fields before they seed the picker.
                    time.normalize(true);
                    // The dialog's 24-hour mode follows the device setting; the picked time comes
                    // back through TimeListener.
                    TimePickerDialog.newInstance(new TimeListener<>(fragment, view, mReminder, mEditCache), time.hour, time.minute,
                            DateFormat.is24HourFormat(fragment.getActivity())).show(fragment.getChildFragmentManager(), FRAG_TAG_TIME_PICKER);
                }
            }
        }
    }

    /**
     * Listen for time selection, on the time picker dialog
     */
    public static class TimeListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> extends
            BaseReminderListener<PARENT, REMINDER, CACHE> implements TimePickerDialog.OnTimeSetListener {

        public final REMINDER mReminder;

        public final View mReminderView;

        public TimeListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, View reminderView, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            this.mReminderView = reminderView;
            this.mReminder = reminder;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            if (fragment != null && fragment.ensureAction(mEditCache, BaseRemindersEditFragment.Action.EDIT_TIME)) {
                if (mEditCache.containsKey(mReminder)) {
                    Time time = new Time();
                    time.setToNow();
                    time.set(0, minute, hourOfDay, time.monthDay, time.month, time.year);
                    time.normalize(true);
                    mReminder.setRemindAt(DateUtils.formatDateTime(fragment.getActivity(), time.toMillis(true),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
                    State state = mEditCache.get(mReminder);
                    // Follows the same rule as setRRule, keeping CREATED and marking any other
                    // state UPDATED.
                    if (state.getOperation() != State.Operation.CREATED) {
                        state.setOperation(State.Operation.UPDATED);
                    }
                    fragment.bindReminderView(mReminderView, mReminder, mEditCache);
                }
            }
        }
    }

    /**
     * Responsible for removing a reminder from the view hierarchy
     */
    public static class RemoveReminderListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> extends
            BaseReminderListener<PARENT, REMINDER, CACHE> implements View.OnClickListener {

        public final LinearLayout mContainer;

        public final View mReminderView;

        public final REMINDER mReminder;

        public RemoveReminderListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, LinearLayout containerView, View reminderView, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            this.mContainer = containerView;
            this.mReminderView = reminderView;
            this.mReminder = reminder;
        }

        @Override
        public void onClick(View v) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            if (fragment != null && fragment.ensureAction(mEditCache, BaseRemindersEditFragment.Action.REMOVE_TIME)) {
                if (mEditCache.containsKey(mReminder)) {
                    State state = mEditCache.get(mReminder);
                    if (state.getOperation() != State.Operation.CREATED) {
                        FragmentActivity activity = fragment.getActivity();
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        // The title shows the formatted rule, a dash, then the formatted time.
                        dialogBuilder.setTitle(String.format("%s - %s", EventRecurrenceUtils.formatRRule(activity, mReminder.getRRule()),
                                sFormatter.formatTimeFrom24H(mReminder.getRemindAt())));
                        dialogBuilder.setMessage(R.string.reminder_dialog_delete_msg);
                        dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Reads the state again at confirmation, since the entry may have left
                            // the cache while the dialog was open.
                            State currentState = mEditCache.get(mReminder);
                            if (currentState != null) {
                                currentState.setOperation(State.Operation.DELETED);
                                mContainer.removeView(mReminderView);
                            }
                        });
                        dialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
                        dialogBuilder.create().show();
                    } else {
                        // The entry leaves the cache entirely, so no DELETED state is recorded for
                        // a reminder that was never stored.
                        mEditCache.remove(mReminder);
                        mContainer.removeView(mReminderView);
                    }
                }
            }
        }
    }


}
