/*
 * Wraps one private SharedPreferences file of app settings in a process-wide singleton. The
 * constructor gives every key that is absent from the file a default, all in one batched edit, and
 * reads the stored base domain back into mDomain. createInstance must run before getInstance,
 * which throws until then. Reads and writes go through the static sLock. Reminder switches are
 * kept as one serialized map string per category; a setter reads that string, changes one entry
 * and writes it back inside the lock, then may notify the registered Callbacks outside it.
 */
package com.evvinex.caredroid.careapp.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.SampleReminder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SettingsController
{
    // Definitions
    public static final String TAG = SettingsController.class.getSimpleName();

    /**
     * Built from the simple class name, which is the same string as TAG, so this key carries the
     * same prefix as the other keys.
     */
    public static final String KEY_SETTINGS_APP_OPEN_COUNT = Authorities.createKeyConst(SettingsController.class.getSimpleName(), "appOpenedCount");
    public static final String KEY_SETTINGS_DEFAULT_DOMAIN = Authorities.createKeyConst(TAG, "httpDefaultDomain");
    // Where the Places and Geocode web services are reached; PlacesApi falls back to their own address.
    public static final String KEY_SETTINGS_PLACES_DOMAIN = Authorities.createKeyConst(TAG, "placesDomain");
    public static final String KEY_SETTINGS_MEDICATIONS_REMINDERS_ACTIVATED = Authorities.createKeyConst(TAG, "medicationsReminders");
    public static final String KEY_SETTINGS_TRACKERS_REMINDERS_ACTIVATED = Authorities.createKeyConst(TAG, "trackersReminders");
    public static final String KEY_SETTINGS_LAST_APP_TIME = Authorities.createKeyConst(TAG, "lastAppTime");
    public static final String KEY_SETTINGS_SIGN_IN_EXT_ACCOUNT_CREATED = Authorities.createKeyConst(TAG, "signInExtAccountCreated");
    public static final String KEY_SETTINGS_USED_ACCOUNT_VOUCHER = Authorities.createKeyConst(TAG, "accountVoucher");
    public static final String KEY_SETTINGS_CURRENT_BELOVED = Authorities.createKeyConst(TAG, "currentBeloved");
    public static final String KEY_SETTINGS_UPDATE_TIMEZONE = Authorities.createKeyConst(TAG, "updateTimezone");
    public static final String KEY_SETTINGS_CONTACTS_PERMISSION_REQUESTED = Authorities.createKeyConst(TAG, "contactsPermissionRequest");

    /**
     * Each deprecated key below is still given a default by the constructor when the file lacks
     * it.
     */
    @Deprecated
    public static final String KEY_SETTINGS_GUESTBOOK_SHARE_COUNT = Authorities.createKeyConst(TAG, "guestbookShareCount");
    @Deprecated
    public static final String KEY_NOTIFICATIONS_TONE = Authorities.createKeyConst(TAG, "notificationsTone");
    @Deprecated
    public static final String KEY_NOTIFICATIONS_VIBRATE = Authorities.createKeyConst(TAG, "notificationsVibrate");
    @Deprecated
    public static final String KEY_SETTINGS_DRAWER_CLOSED = Authorities.createKeyConst(TAG, "closeDrawer");
    @Deprecated
    public static final String KEY_SETTINGS_TRY_MODE = Authorities.createKeyConst(TAG, "tryMode");
    @Deprecated
    public static final String KEY_SETTINGS_NOTIFICATIONS_JOURNALS = Authorities.createKeyConst(TAG, "notificationsJournals");
    @Deprecated
    public static final String KEY_SETTINGS_NOTIFICATIONS_EVENTS_MEDICATION = Authorities.createKeyConst(TAG, "notificationsEvents");
    @Deprecated
    public static final String KEY_SETTINGS_NOTIFICATIONS_EVENTS_TODO = Authorities.createKeyConst(TAG, "notificationsEventsTodo");
    @Deprecated
    public static final String KEY_SETTINGS_OPEN_NOTIFICATION_MENU = Authorities.createKeyConst(TAG, "openNotificationMenu");

    private static final String KEY_SETTINGS_PREFERRED_UNIT_SYSTEM = Authorities.createKeyConst(TAG, "preferredUnitSystem");

    // Shared prefs name
    public static final String SETTINGS = CareDroidAuthorities.createPrefsConst("settings");

    // Settings callback interface
    public interface Callback
    {
        /**
         * Called once per registered callback by the two reminder setters, only when their
         * sendNotification argument is true and after sLock is released; type is the fixed code
         * that setter passes.
         */
        public void onSettingsNotificationChanged(int type, boolean enabled);
    }

    // Members
    public static SettingsController sInstance = null;
    /**
     * Fixed in the constructor and not kept in the preferences file, so it cannot be changed
     * through stored settings.
     */
    public final String mApiPath;
    /**
     * Backed by a HashSet, so a listener is held at most once and the order in which listeners are
     * called is unspecified.
     */
    public final Set<Callback> mSettingsCallbacks;
    public final SharedPreferences mPrefs;

    /**
     * Static, so it guards preference access for any instance; methods that read and then write
     * hold it across both steps.
     */
    public static final Object sLock = new Object();
    /**
     * Base address for requests; it starts at the built-in default and is replaced by the stored
     * value whenever the domain key already exists.
     */
    public String mDomain;

    // Implementation
    public SettingsController(final Context context)
    {
        mPrefs = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Built-in default, written to the file on the first run and otherwise overwritten from
        // the file just below.
        mDomain = "https://evvinex.com";
        mApiPath = "api/v1";
        mSettingsCallbacks = Collections.synchronizedSet(new HashSet<Callback>());

        // One editor gathers every missing default and a single apply at the end writes them
        // together; keys already present keep their stored values.
        final Editor editor = mPrefs.edit();
        if (!isPrefExists(KEY_SETTINGS_DEFAULT_DOMAIN))
        {
            editor.putString(KEY_SETTINGS_DEFAULT_DOMAIN, mDomain);
        }
        else
        {
            // For example, a file already holding another domain makes getCzDomain and getEndpoint
            // use that domain instead of the default.
            mDomain = mPrefs.getString(KEY_SETTINGS_DEFAULT_DOMAIN, null);
        }
        if (!isPrefExists(KEY_SETTINGS_APP_OPEN_COUNT))
        {
            editor.putInt(KEY_SETTINGS_APP_OPEN_COUNT, 0);
        }
        if (!isPrefExists(KEY_SETTINGS_DRAWER_CLOSED))
        {
            editor.putBoolean(KEY_SETTINGS_DRAWER_CLOSED, false);
        }
        if (!isPrefExists(KEY_SETTINGS_GUESTBOOK_SHARE_COUNT))
        {
            editor.putInt(KEY_SETTINGS_GUESTBOOK_SHARE_COUNT, 0);
        }
        if (!isPrefExists(KEY_SETTINGS_MEDICATIONS_REMINDERS_ACTIVATED))
        {
            // Makes the key exist with an empty list; the reminder readers treat any id that is
            // absent from the list as enabled.
            editor.putString(KEY_SETTINGS_MEDICATIONS_REMINDERS_ACTIVATED, MedicationReminder.SettingsList.createEmpty());
        }
        if (!isPrefExists(KEY_SETTINGS_TRACKERS_REMINDERS_ACTIVATED))
        {
            editor.putString(KEY_SETTINGS_TRACKERS_REMINDERS_ACTIVATED, SampleReminder.SettingsList.createEmpty());
        }
        if (!isPrefExists(KEY_SETTINGS_LAST_APP_TIME))
        {
            // On the first run the current wall-clock time in milliseconds becomes the last app
            // time.
            editor.putLong(KEY_SETTINGS_LAST_APP_TIME, System.currentTimeMillis());
        }
        if (!isPrefExists(KEY_SETTINGS_CURRENT_BELOVED))
        {
            // 0 is also the fallback getCurrentPersonLocalId returns, so a fresh file and a file
            // without this key read the same.
            editor.putLong(KEY_SETTINGS_CURRENT_BELOVED, 0L);
        }
        if (!isPrefExists(KEY_NOTIFICATIONS_TONE))
        {
            editor.putInt(KEY_NOTIFICATIONS_TONE, -1);
        }
        if (!isPrefExists(KEY_NOTIFICATIONS_VIBRATE))
        {
            editor.putBoolean(KEY_NOTIFICATIONS_VIBRATE, true);
        }
        if (!isPrefExists(KEY_SETTINGS_TRY_MODE))
        {
            editor.putBoolean(KEY_SETTINGS_TRY_MODE, false);
        }
        if (!isPrefExists(KEY_SETTINGS_NOTIFICATIONS_JOURNALS))
        {
            editor.putBoolean(KEY_SETTINGS_NOTIFICATIONS_JOURNALS, true);
        }
        if (!isPrefExists(KEY_SETTINGS_NOTIFICATIONS_EVENTS_MEDICATION))
        {
            editor.putBoolean(KEY_SETTINGS_NOTIFICATIONS_EVENTS_MEDICATION, true);
        }
        if (!isPrefExists(KEY_SETTINGS_NOTIFICATIONS_EVENTS_TODO))
        {
            editor.putBoolean(KEY_SETTINGS_NOTIFICATIONS_EVENTS_TODO, true);
        }
        if (!isPrefExists(KEY_SETTINGS_OPEN_NOTIFICATION_MENU))
        {
            editor.putBoolean(KEY_SETTINGS_OPEN_NOTIFICATION_MENU, true);
        }
        if (!isPrefExists(KEY_SETTINGS_UPDATE_TIMEZONE))
        {
            editor.putBoolean(KEY_SETTINGS_UPDATE_TIMEZONE, false);
        }
        if (!isPrefExists(KEY_SETTINGS_CONTACTS_PERMISSION_REQUESTED))
        {
            editor.putBoolean(KEY_SETTINGS_CONTACTS_PERMISSION_REQUESTED, false);
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so the constructor does not wait on disk.
        editor.apply();
    }

    /**
     * Synchronized on the class, so concurrent first calls build one instance; later calls ignore
     * their context and return that instance.
     */
    public static synchronized SettingsController createInstance(final Context context)
    {
        if (sInstance == null)
        {
            sInstance = new SettingsController(context.getApplicationContext());
        }
        return (sInstance);
    }

    /**
     * Reads the singleton under sLock and throws IllegalStateException when createInstance has not
     * run yet, so callers need createInstance first.
     */
    public static SettingsController getInstance()
    {
        SettingsController instance;
        synchronized (sLock)
        {
            instance = sInstance;
        }
        if (instance == null)
        {
            throw new IllegalStateException("Settings controller instance invalid");
        }
        return (instance);
    }

    /**
     * Removes every key, seeded defaults included, and the constructor does not run again for this
     * instance; readers then fall back to their own defaults, such as 0 for the current person,
     * while mDomain keeps its in-memory value.
     */
    @SuppressLint("NewApi")
    public void clearPrefs()
    {
        synchronized (sLock)
        {
            mPrefs.edit().clear().apply();
        }
    }

    public boolean contactsPermissionRequested()
    {
        boolean requestContactsPermission;
        synchronized (sLock)
        {
            // Returns false when the key is absent, which matches the constructor default.
            requestContactsPermission = mPrefs.getBoolean(KEY_SETTINGS_CONTACTS_PERMISSION_REQUESTED, false);
        }
        return requestContactsPermission;
    }

    public long getCurrentPersonLocalId()
    {
        final long currentBelovedId;
        synchronized (sLock)
        {
            currentBelovedId = mPrefs.getLong(KEY_SETTINGS_CURRENT_BELOVED, 0L);
        }
        return currentBelovedId;
    }

    public String getCzApiPath()
    {
        String apiPath;
        synchronized (sLock)
        {
            apiPath = mApiPath;
        }
        return (apiPath);
    }

    public String getCzDomain()
    {
        String domain;
        synchronized (sLock)
        {
            domain = mDomain;
        }
        return (domain);
    }

    /**
     * Joins domain and path with one slash: a domain D and the path api/v1 give D/api/v1.
     */
    public String getEndpoint()
    {
        return (mDomain + "/" + mApiPath);
    }

    public void incrementAppOpenedCount()
    {
        synchronized (sLock)
        {
            // The fallback 1 applies only when the key is absent, which the constructor prevents
            // until clearPrefs runs; the first call then stores 2. On a fresh file the stored 0
            // makes the first call store 1.
            final int openCount = mPrefs.getInt(KEY_SETTINGS_APP_OPEN_COUNT, 1);

            // The read and the write share one hold of sLock, so two callers here cannot both read
            // the same count and lose an increment.
            final Editor editor = mPrefs.edit();
            editor.putInt(KEY_SETTINGS_APP_OPEN_COUNT, (openCount + 1));
            editor.apply();
        }
    }

    /**
     * Reminders default to on: an id absent from the stored map reads as true, and an id present
     * returns its stored value.
     */
    public boolean isMedicationsRemindersActivated(final String medicationId)
    {
        boolean medicationsRemindersActivated;
        synchronized (sLock)
        {
            medicationsRemindersActivated = false;
            final MedicationReminder.SettingsList medicationsSettings = MedicationReminder.SettingsList.deserialize(mPrefs.getString(KEY_SETTINGS_MEDICATIONS_REMINDERS_ACTIVATED, null));
            if (medicationsSettings != null)
            {
                if (!medicationsSettings.containsKey(medicationId))
                {
                    medicationsRemindersActivated = true;
                }
                else if (medicationsSettings.containsKey(medicationId))
                {
                    medicationsRemindersActivated = medicationsSettings.get(medicationId);
                }
            }
            else
            {
                medicationsRemindersActivated = true;
                // When the stored map deserializes to null, this writes the id as true without
                // notifying callbacks; the setter then starts a fresh map, replacing the stored
                // string. The nested call enters sLock again, which Java monitors allow.
                setIsMedicationsRemindersActivated(medicationId, medicationsRemindersActivated, false);
            }
        }
        return (medicationsRemindersActivated);
    }

    /**
     * Final, so the constructor's calls to it cannot reach an override in a subclass.
     */
    public final boolean isPrefExists(final String key)
    {
        boolean contains;
        synchronized (sLock)
        {
            contains = mPrefs.contains(key);
        }
        return (contains);
    }

    /**
     * Same rule as isMedicationsRemindersActivated, applied to the trackers map and its own key.
     */
    public boolean isTrackersRemindersActivated(final String trackerId)
    {
        boolean trackersRemindersActivated;
        synchronized (sLock)
        {
            trackersRemindersActivated = false;
            final com.evvinex.caredroid.careapp.model.SampleReminder.SettingsList trackersSettings = com.evvinex.caredroid.careapp.model.SampleReminder.SettingsList.deserialize(mPrefs
                    .getString(KEY_SETTINGS_TRACKERS_REMINDERS_ACTIVATED, null));
            if (trackersSettings != null)
            {
                if (!trackersSettings.containsKey(trackerId))
                {
                    trackersRemindersActivated = true;
                }
                else if (trackersSettings.containsKey(trackerId))
                {
                    trackersRemindersActivated = trackersSettings.get(trackerId);
                }
            }
            else
            {
                trackersRemindersActivated = true;
                setIsTrackersRemindersActivated(trackerId, trackersRemindersActivated, false);
            }
        }
        return (trackersRemindersActivated);
    }

    public boolean isUsedAccountVoucher()
    {
        boolean isUsed;
        synchronized (sLock)
        {
            isUsed = mPrefs.getBoolean(KEY_SETTINGS_USED_ACCOUNT_VOUCHER, false);
        }
        return isUsed;
    }

    /**
     * Only ever stores true; apart from clearPrefs, no method here sets the flag back.
     */
    public void setContactsPermissionRequested()
    {
        synchronized (sLock)
        {
            final Editor editor = mPrefs.edit();
            editor.putBoolean(KEY_SETTINGS_CONTACTS_PERMISSION_REQUESTED, true);
            editor.apply();
        }
    }

    public void setCurrentPersonLocalId(final long givenBelovedLocalId)
    {
        String.format("setCurrentPersonLocalId(%d)", givenBelovedLocalId);
        synchronized (sLock)
        {
            final Editor editor = mPrefs.edit();
            editor.putLong(KEY_SETTINGS_CURRENT_BELOVED, givenBelovedLocalId);
            editor.apply();
        }
    }

    /**
     * Read-modify-write of the whole serialized map under sLock, so concurrent setters for
     * different ids keep each other's entries; for example, a stored map {a=false} with b set to
     * true becomes {a=false, b=true}.
     */
    public void setIsMedicationsRemindersActivated(final String medicationId, final boolean isMedicationsRemindersActivated,
            final boolean sendNotification)
    {
        synchronized (sLock)
        {
            MedicationReminder.SettingsList medicationsSettings = MedicationReminder.SettingsList.deserialize(mPrefs.getString(KEY_SETTINGS_MEDICATIONS_REMINDERS_ACTIVATED, null));
            // A missing or unreadable value starts an empty map, so whatever the old string held
            // is dropped when the map is written back.
            if (medicationsSettings == null)
            {
                medicationsSettings = MedicationReminder.SettingsList.create();
            }
            medicationsSettings.put(medicationId, isMedicationsRemindersActivated);

            final Editor editor = mPrefs.edit();
            editor.putString(KEY_SETTINGS_MEDICATIONS_REMINDERS_ACTIVATED, medicationsSettings.serialize());
            editor.apply();
        }
        // Callbacks run after sLock is released, so slow listeners do not hold up other settings
        // reads and writes.
        if (sendNotification)
        {
            for (final Callback callback : mSettingsCallbacks)
            {
                callback.onSettingsNotificationChanged(0x02, isMedicationsRemindersActivated);
            }
        }
    }

    /**
     * Tracker counterpart of setIsMedicationsRemindersActivated: the same read-modify-write on its
     * own map, with callbacks receiving code 0x2C instead of 0x02.
     */
    public void setIsTrackersRemindersActivated(final String trackerId, final boolean isTrackersRemindersActivated,
            final boolean sendNotification)
    {
        synchronized (sLock)
        {
            com.evvinex.caredroid.careapp.model.SampleReminder.SettingsList trackersSettings = com.evvinex.caredroid.careapp.model.SampleReminder.SettingsList.deserialize(mPrefs
                    .getString(KEY_SETTINGS_TRACKERS_REMINDERS_ACTIVATED, null));
            if (trackersSettings == null)
            {
                trackersSettings = com.evvinex.caredroid.careapp.model.SampleReminder.SettingsList.create();
            }
            trackersSettings.put(trackerId, isTrackersRemindersActivated);

            final Editor editor = mPrefs.edit();
            editor.putString(KEY_SETTINGS_TRACKERS_REMINDERS_ACTIVATED, trackersSettings.serialize());
            editor.apply();
        }
        if (sendNotification)
        {
            for (final Callback callback : mSettingsCallbacks)
            {
                callback.onSettingsNotificationChanged(0x2C, isTrackersRemindersActivated);
            }
        }
    }

    /**
     * Stores the current wall-clock time in milliseconds, the same clock the constructor uses for
     * its default.
     */
    public void setLastAppTime()
    {
        synchronized (sLock)
        {
            final Editor editor = mPrefs.edit();
            editor.putLong(KEY_SETTINGS_LAST_APP_TIME, System.currentTimeMillis());
            editor.apply();
        }
    }

    public void setSignInExtAccountCreated(final boolean isCreated)
    {
        synchronized (sLock)
        {
            final Editor editor = mPrefs.edit();
            editor.putBoolean(KEY_SETTINGS_SIGN_IN_EXT_ACCOUNT_CREATED, isCreated);
            editor.apply();
        }
    }

    public void setUpdateTimezone(final boolean updateTimezone)
    {
        synchronized (sLock)
        {
            final Editor editor = mPrefs.edit();
            editor.putBoolean(KEY_SETTINGS_UPDATE_TIMEZONE, updateTimezone);
            editor.apply();
        }
    }

    public void setUsedAccountVoucher(final boolean isUsed)
    {
        synchronized (sLock)
        {
            final Editor editor = mPrefs.edit();
            editor.putBoolean(KEY_SETTINGS_USED_ACCOUNT_VOUCHER, isUsed);
            editor.apply();
        }
    }

    /**
     * Returns false when the key is absent, matching both the constructor default and the value
     * setUpdateTimezone stores for false.
     */
    public boolean shouldUpdateTimezone()
    {
        boolean updateTimezone;
        synchronized (sLock)
        {
            updateTimezone = mPrefs.getBoolean(KEY_SETTINGS_UPDATE_TIMEZONE, false);
        }
        return (updateTimezone);
    }
}
