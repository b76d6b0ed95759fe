package com.evvinex.caredroid.careapp.service.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.CustomReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One-shot reminders waiting for their alarm, kept in preferences per reminder type until the
 * type's {@link com.evvinex.caredroid.careapp.ui.modules.common.OneShotLocalAlertPlugin} registers
 * them.
 */
public class OneShotLocalAlertManager {

    public static final String PREFS = "com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager";

    public static OneShotLocalAlertManager sInstance;

    public final SharedPreferences mPrefs;

    public OneShotLocalAlertManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void createInstance(Context context) {
        sInstance = new OneShotLocalAlertManager(context.getApplicationContext());
    }

    public static OneShotLocalAlertManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("OneShotLocalAlertManager.createInstance() was not called");
        }
        return sInstance;
    }

    public synchronized void add(Class<? extends CustomReminder> clazz, CustomReminder reminder) {
        final Set<String> reminders = new HashSet<>(mPrefs.getStringSet(clazz.getCanonicalName(), new HashSet<String>()));
        reminders.add(reminder.serialize());
        mPrefs.edit().putStringSet(clazz.getCanonicalName(), reminders).apply();
    }

    /**
     * The waiting reminders of a type, read back as that type.
     */
    public synchronized <T extends CustomReminder> List<T> get(Class<T> clazz) {
        final List<T> result = new ArrayList<>();
        for (String json : mPrefs.getStringSet(clazz.getCanonicalName(), new HashSet<String>())) {
            final T reminder = GsonFactory.getCacheFactory().fromJson(json, clazz);
            if (reminder != null) {
                result.add(reminder);
            }
        }
        return result;
    }

    public synchronized <T extends CustomReminder> void remove(Class<T> clazz, T reminder) {
        final Set<String> reminders = new HashSet<>();
        for (String json : mPrefs.getStringSet(clazz.getCanonicalName(), new HashSet<String>())) {
            final CustomReminder stored = CustomReminder.deserialize(json);
            if (stored == null || !TextUtils.equals(stored.getId(), reminder.getId())) {
                reminders.add(json);
            }
        }
        mPrefs.edit().putStringSet(clazz.getCanonicalName(), reminders).apply();
    }
}
