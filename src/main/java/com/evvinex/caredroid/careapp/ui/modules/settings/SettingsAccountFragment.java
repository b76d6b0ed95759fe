/*
 * A preference screen where one person's notification reminders and time zone can be viewed and
 * changed, and where that person can be removed from care. The person arrives through
 * onSegmentPeopleLoaded, and updateView binds the checkboxes. Checkbox changes either store
 * CareGiverSettings or switch reminder scheduling on a background task. Store and update results
 * come back through the @Subscribe handlers. These handlers, along with the picker and delete
 * paths, set mSync and mFullSync, which survive recreation through the saved state, and onDetach
 * reads them to pick a partial sync, a full sync or none.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.PreferenceFragmentCompat;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.evvinex.caredroid.pods.timezonepicker.TimeZoneInfo;
import com.evvinex.caredroid.pods.timezonepicker.TimeZonePickerDialog;
import com.squareup.otto.Subscribe;

/**
 * Preference screen to view/edit Beloved Settings
 */
public class SettingsAccountFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener,
        TimeZonePickerDialog.OnTimeZoneSetListener {

    /**
     * Also serves as the namespace for the key, action and loader id constants below, so those ids
     * stay distinct from other screens.
     */
    public static final String TAG = SettingsAccountFragment.class.getSimpleName();

    public static final String ACTION_ACCOUNT_CHANGED = Authorities.createAction("accountChanged");

    public static final String FRAG_TAG_TIMEZONE_PICKER = Authorities.createKeyConst(TAG, "fragmentTagTimeZonePicker");

    /**
     * The loader ids tag each store or uncare request, and onStoreEvent and onUpdateEvent compare
     * event.mLoaderId against them to tell which request finished.
     */
    public static final int CAREGIVER_SETTINGS_UPDATER_ID = Authorities.createLoaderId(TAG, "caregiverSettingsUpdater");
    public static final int SETTINGS_UPDATER_ID = Authorities.createLoaderId(TAG, "settingsUpdater");
    public static final long BELOVED_UPDATER_ID = Authorities.createLoaderId(TAG, "beloved.update.id");

    // States Constants
    public static final String KEY_STATE_SYNC = Authorities.createStateConst(TAG, "state.sync");
    public static final String KEY_STATE_FULL_SYNC = Authorities.createStateConst(TAG, "state.sync.full");

    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    /**
     * Starts as the fallback so mCallback is never null, and setCallback keeps it that way.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    public Toolbar mToolbar;

    @Nullable
    public CheckBoxPreference mBelovedNotificationCalendarPhonePreference;
    @Nullable
    public CheckBoxPreference mBelovedNotificationCalendarEmailPreference;
    @Nullable
    public CheckBoxPreference mBelovedNotificationMedicationPhonePreference;
    @Nullable
    public CheckBoxPreference mBelovedNotificationTrackersPhonePreference;
    @Nullable
    public Preference mBelovedTimeZonePreference;
    @Nullable
    public Preference mBelovedDeleteAccount;

    @Nullable
    public TimeZonePickerDialog mTimeZonePickerDialog;

    /**
     * Stays null until onSegmentPeopleLoaded runs, and the change and click handlers do nothing
     * while it is null.
     */
    @Nullable
    public Person mPerson;

    /**
     * Sync flags read in onDetach: mSync alone gives a partial sync of this person, both flags
     * give a full sync, and with mSync false nothing syncs.
     */
    public boolean mSync;
    public boolean mFullSync;

    public SettingsAccountFragment() { /* Obligatory empty constructor */ }

    public static SettingsAccountFragment newInstance(@NonNull Uri uri) {
        return BaseFragment.setupInstance(new SettingsAccountFragment(), uri);
    }

    @NonNull
    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement ModuleCallback, or the cast throws; a null parent
        // falls back to the no-op callback.
        setCallback((ModuleCallback) getParentFragment());
        if (savedInstanceState != null) {
            mSync = savedInstanceState.getBoolean(KEY_STATE_SYNC);
            mFullSync = savedInstanceState.getBoolean(KEY_STATE_FULL_SYNC);
        }
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.settings_beloved_accounts);
        // Reattach to a time zone picker restored by the fragment manager
        FragmentManager fm = getFragmentManager();
        // Without resetting the listener, a zone picked in a dialog that was restored after
        // recreation would not reach onTimeZoneSet.
        mTimeZonePickerDialog = (TimeZonePickerDialog) fm.findFragmentByTag(FRAG_TAG_TIMEZONE_PICKER);
        if (mTimeZonePickerDialog != null) {
            mTimeZonePickerDialog.setOnTimeZoneSetListener(this);
        }
        // Initialization
        mBelovedNotificationCalendarPhonePreference = (CheckBoxPreference) findPreference("beloved_notifications_calendar_phone");
        // Each preference is looked up by its key in settings_beloved_accounts; a key missing from
        // that XML gives null and fails here.
        mBelovedNotificationCalendarPhonePreference.setOnPreferenceChangeListener(this);
        mBelovedNotificationCalendarEmailPreference = (CheckBoxPreference) findPreference("beloved_notifications_calendar_email");
        mBelovedNotificationCalendarEmailPreference.setOnPreferenceChangeListener(this);
        final @ColorInt int iconColor;
        Resources resources = getResources();
        // API 23 and later take a theme argument in getColor, and older versions only have the
        // one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            iconColor = resources.getColor(R.color.grey_500, null);
        } else {
            iconColor = resources.getColor(R.color.grey_500);
        }

        final Drawable medsDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_nav_medication));
        // mutate() gives this drawable its own state, so the grey tint does not leak to other uses
        // of the same icon resource.
        medsDrawable.mutate().setTint(iconColor);
        mBelovedNotificationMedicationPhonePreference = (CheckBoxPreference) findPreference("beloved_notifications_medications_phone");
        mBelovedNotificationMedicationPhonePreference.setIcon(medsDrawable);
        mBelovedNotificationMedicationPhonePreference.setOnPreferenceChangeListener(this);

        final Drawable trackersDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_nav_trackers));
        trackersDrawable.mutate().setTint(iconColor);
        mBelovedNotificationTrackersPhonePreference = (CheckBoxPreference) findPreference("beloved_notifications_trackers_phone");
        mBelovedNotificationTrackersPhonePreference.setIcon(trackersDrawable);
        mBelovedNotificationTrackersPhonePreference.setOnPreferenceChangeListener(this);

        mBelovedTimeZonePreference = findPreference("settings_beloved_timezone");
        mBelovedTimeZonePreference.setOnPreferenceClickListener(this);
        mBelovedDeleteAccount = findPreference("settings_beloved_delete");
        mBelovedDeleteAccount.setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mToolbar = (Toolbar) view.findViewById(R.id.preference_toolbar);
        // Back navigation closes the module as cancelled, but still carries an
        // ACTION_ACCOUNT_CHANGED result for the person in this fragment's URI.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Uri moduleResult = ModuleUri.perform(SettingsAccountFragment.ACTION_ACCOUNT_CHANGED)
                        .forPerson(getUri())
                        .build();
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                        .withModuleResultUri(moduleResult)
                        .forEveryone()
                        .build());
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener stops the dialog from calling back into a destroyed fragment.
        if (mTimeZonePickerDialog != null) {
            mTimeZonePickerDialog.setOnTimeZoneSetListener(null);
            mTimeZonePickerDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sync when all is done
        if (getActivity() != null && mPerson != null) {
            // For example, a reminder toggle with no later store leaves mSync false, so nothing
            // syncs. A time zone change sets both flags, so a full sync runs.
            if (!mFullSync && mSync) {
                // Partial Sync data
                UiUtils.sync(getActivity(), mPerson.getLocalId());
            } else if (mFullSync && mSync) {
                // Full Sync data
                UiUtils.fullSync(getActivity());
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (mPerson != null) {
            CareGiverSettings settings = mPerson.getCareGiverSettings();
            if (settings != null) {
                // The cast holds because this listener is only registered on the four
                // CheckBoxPreferences.
                boolean value = (Boolean) newValue;
                if (preference == mBelovedNotificationCalendarPhonePreference) {
                    // A store runs only when the value really differs; its result arrives in
                    // onStoreEvent as CAREGIVER_SETTINGS_UPDATER_ID.
                    if (settings.isReceivePushNotificationCalendarReminders() != value) {
                        settings.setReceivePushNotificationCalendarReminders(value);
                        content().edit()
                                .store(CAREGIVER_SETTINGS_UPDATER_ID, CareGiverSettings.class, settings);
                    }
                } else if (preference == mBelovedNotificationCalendarEmailPreference) {
                    if (settings.isReceiveEmailCalendarReminders() != value) {
                        settings.setReceiveEmailCalendarReminders(value);
                        content().edit()
                                .store(CAREGIVER_SETTINGS_UPDATER_ID, CareGiverSettings.class, settings);
                    }
                } else if (preference == mBelovedNotificationMedicationPhonePreference) {
                    // Reminder toggles are kept through SettingsController and applied to the
                    // alert schedule on a background task. The flag is then cleared, so onDetach
                    // skips syncing unless a later store event sets it again.
                    SettingsController.getInstance()
                            .setIsMedicationsRemindersActivated(mPerson.getId(), value, true);
                    new ChangeScheduleSettingsTask(MedicationReminder.class, mPerson).executeSerial(value);
                    mSync = false;
                } else if (preference == mBelovedNotificationTrackersPhonePreference) {
                    SettingsController.getInstance()
                            .setIsTrackersRemindersActivated(mPerson.getId(), value, true);
                    new ChangeScheduleSettingsTask(SampleReminder.class, mPerson).executeSerial(value);
                    mSync = false;
                }
            }
        }
        // Returning true always lets the checkbox take the new state, even when no person is
        // loaded and nothing was saved.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks are ignored, and false is returned, until a person is loaded or while the
        // fragment is paused.
        if (mPerson != null && !isPaused()) {
            // Manage TimeZone
            if (preference == mBelovedTimeZonePreference) {
                // Removing any earlier picker in the same transaction keeps at most one dialog
                // under this tag.
                Fragment prevDialog = getFragmentManager().findFragmentByTag(FRAG_TAG_TIMEZONE_PICKER);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (prevDialog != null) {
                    ft.remove(prevDialog);
                }
                Bundle args = new Bundle();
                // The person's current zone is passed in the arguments so the picker can start
                // from it.
                args.putString("bundle_event_time_zone", mPerson.getSettings().getTimeZone());
                mTimeZonePickerDialog = TimeZonePickerDialog.newInstance(args);
                mTimeZonePickerDialog.setOnTimeZoneSetListener(this);
                mTimeZonePickerDialog.show(ft, FRAG_TAG_TIMEZONE_PICKER);
                return true;
            } else if (preference == mBelovedDeleteAccount) {
                handleDeletePersonRequest(mPerson);
                return true;
            }
        }
        return false;
    }

    private void handleDeletePersonRequest(@NonNull Person person) {
        // When the person cannot be deleted, only a warning toast is shown. Otherwise the uncare
        // request is sent, and its completion comes back in onUpdateEvent under
        // BELOVED_UPDATER_ID.
        if (person.canDelete()) {
            Beloveds.uncare(getActivity(), mPerson, BELOVED_UPDATER_ID, true);
            mSync = true;
        } else {
            CareDroidToast.showText(requireContext(), R.string.dialog_beloved_delete_warning_account_owner,
                    CareDroidToast.Style.ALERT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both flags are saved here and read back in onCreate, so a pending sync survives
        // recreation.
        outState.putBoolean(KEY_STATE_SYNC, mSync);
        outState.putBoolean(KEY_STATE_FULL_SYNC, mFullSync);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(@NonNull Person person) {
        if (person != null) {
            mPerson = person;
            updateView(mPerson);
        }
    }

    private void updateView(@NonNull Person person) {

        if (person != null) {
            if (getView() != null) {
                final Settings beloved = person.getSettings();
                final CareGiverSettings careGiver = person.getCareGiverSettings();
                final String title;
                // The title reads as "you" when the person is the signed-in session person;
                // otherwise it uses the person's best contact name.
                if (TextUtils.equals(SessionController.getInstance().getPersonId(), person.getId())) {
                    title = getString(R.string.settings_account_title_you);
                } else {
                    title = getString(R.string.settings_account_title_beloved, person.getContact().getBestName());
                }
                mToolbar.setTitle(title);
                final SettingsController settingsController = SettingsController.getInstance();
                final boolean isCareReceivePushNotificationCalendarReminders = careGiver.isReceivePushNotificationCalendarReminders();
                final boolean isCareReceiveEmailCalendarReminders = careGiver.isReceiveEmailCalendarReminders();
                final boolean medicationReminder = settingsController.isMedicationsRemindersActivated(person.getId());
                final boolean trackersReminder = settingsController.isTrackersRemindersActivated(person.getId());
                // Bind UI
                mBelovedNotificationCalendarPhonePreference.setChecked(isCareReceivePushNotificationCalendarReminders);
                mBelovedNotificationCalendarEmailPreference.setChecked(isCareReceiveEmailCalendarReminders);
                mBelovedNotificationMedicationPhonePreference.setChecked(medicationReminder);
                mBelovedNotificationTrackersPhonePreference.setChecked(trackersReminder);
                mBelovedTimeZonePreference.setSummary(beloved.getTimeZone());
                // The session person's own time zone is shown but cannot be edited here.
                if (TextUtils.equals(mPerson.getId(), SessionController.getInstance().getPersonId())) {
                    mBelovedTimeZonePreference.setEnabled(false);
                    mBelovedTimeZonePreference.setShouldDisableView(true);
                }
            }
        }
    }

    @Subscribe
    public void onUpdateEvent(@NonNull UpdateContentEvent event) {
        // Only the uncare request matches this id. On success it forces a full sync and closes the
        // module, sending a "delete_beloved" result for the person in this fragment's URI.
        if (event.mLoaderId == BELOVED_UPDATER_ID) {
            mSync = true;
            mFullSync = true;
            // Send Result
            Uri moduleResult = ModuleUri.performResult("delete_beloved")
                    .forPerson(ModuleUri.getPersonId(getUri()))
                    .build();
            mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                    .withModuleResultUri(moduleResult)
                    .forPerson(ModuleUri.getPersonId(getUri()))
                    .build());
        }
    }

    @Subscribe
    public void onStoreEvent(@NonNull StoreContentEvent event) {
        // Refresh Data
        mSync = true;
        if (event.mLoaderId == CAREGIVER_SETTINGS_UPDATER_ID
                || event.mLoaderId == SETTINGS_UPDATER_ID) {
            // After a successful settings store, the Person DAO is notified so that observers of
            // person data reload.
            if (CareDroidException.isSuccess(event.mResult)) {
                Content.get().getSyncableDao(Person.class, true).notifyContentChanges();
            }
        }
    }

    @Override
    public void onTimeZoneSet(@NonNull TimeZoneInfo tzi) {
        // The summary changes right away, before the store finishes, and setting both flags makes
        // onDetach run a full sync.
        ViewUtils.closeKeyboardWithDelay(getBaseActivity(), 200);
        mBelovedTimeZonePreference.setSummary(tzi.mTzId);
        Settings settings = mPerson.getSettings();
        settings.setTimeZone(tzi.mTzId);
        content().edit()
                .store(SETTINGS_UPDATER_ID, Settings.class, settings);
        mFullSync = true;
        mSync = true;
    }

    public void setCallback(@Nullable ModuleCallback callback) {
        // A null callback goes back to the no-op fallback rather than being stored.
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Applies a reminder on or off switch to the alert schedule off the main thread, run through
     * executeSerial with the new checkbox value as its only parameter.
     */
    public static class ChangeScheduleSettingsTask extends EnhancedAsyncTask<Boolean, Void, Void> {
        public final Class<? extends Reminder> mReminderClazz;
        public final Person mPerson;

        public ChangeScheduleSettingsTask(@NonNull Class<? extends Reminder> clazz, @NonNull Person person) {
            super(null);
            mReminderClazz = clazz;
            mPerson = person;
        }

        @Override
        public Void doInBackground(Boolean... params) {
            // false removes every scheduled alert of the given reminder class for this person, by
            // both id and local id. true reschedules through AlertManager as a whole, not just
            // this class.
            if (!params[0]) {
                AlertManager.get().unscheduleAndUnregisterAll(mReminderClazz, mPerson.getId(), mPerson.getLocalId());
            } else {
                AlertManager.get().unscheduleAndSchedule();
            }
            return null;
        }
    }
}
