package com.evvinex.caredroid.careapp.service.notification;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.OneShotReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One-shot reminders (day of week and time) waiting for their alarm, per reminder type, until the
 * type's {@link com.evvinex.caredroid.careapp.ui.modules.common.OneShotAlertPlugin} registers them.
 */
public class OneShotAlertManager {

    public static OneShotAlertManager sInstance;

    private final Map<String, List<String>> mReminders = new HashMap<>();

    public static synchronized OneShotAlertManager getInstance() {
        if (sInstance == null) {
            sInstance = new OneShotAlertManager();
        }
        return sInstance;
    }

    public synchronized void add(Class<? extends OneShotReminder> clazz, OneShotReminder reminder) {
        List<String> reminders = mReminders.get(clazz.getCanonicalName());
        if (reminders == null) {
            reminders = new ArrayList<>();
            mReminders.put(clazz.getCanonicalName(), reminders);
        }
        reminders.add(reminder.serialize());
    }

    /**
     * The waiting reminders of a type, read back as that type.
     */
    public synchronized <T extends OneShotReminder> List<T> get(Class<T> clazz) {
        final List<T> result = new ArrayList<>();
        final List<String> reminders = mReminders.get(clazz.getCanonicalName());
        if (reminders != null) {
            for (String json : reminders) {
                result.add(GsonFactory.getCacheFactory().fromJson(json, clazz));
            }
        }
        return result;
    }

    public synchronized <T extends OneShotReminder> void remove(Class<T> clazz, T reminder) {
        final List<String> reminders = mReminders.get(clazz.getCanonicalName());
        if (reminders != null) {
            for (int i = reminders.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(OneShotReminder.deserialize(reminders.get(i)).getId(), reminder.getId())) {
                    reminders.remove(i);
                }
            }
        }
    }
}
