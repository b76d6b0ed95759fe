package com.evvinex.caredroid.careapp.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundsLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationTrack;

import app.util.SharedHelpers;

/**
 * The app's access to the system {@link NotificationManager}: creates the notification channels,
 * posts notifications on them and keeps started services in the foreground while they work.
 */
public class NotificationManagerExt {

    public static final String TAG = NotificationManagerExt.class.getSimpleName();

    /**
     * Extras a notification's content intent carries so the opened screen reports it as viewed.
     */
    public static final String EXTRA_TRACK_NOTIFICATION_VIEWED = "com.evvinex.caredroid.careapp.notification.extra.track_viewed";
    public static final String EXTRA_NOTIFICATION_VIEWED_TYPE = "com.evvinex.caredroid.careapp.notification.extra.viewed_type";
    public static final String EXTRA_NOTIFICATION_VIEWED_SOURCE = "com.evvinex.caredroid.careapp.notification.extra.viewed_source";

    /**
     * Channel of the ongoing notification shown while a service runs in the foreground.
     */
    public static final String CHANNEL_BACKGROUND = "channel_background";
    public static final int FOREGROUND_NOTIFICATION_ID = 0x0fa11;

    /**
     * Channel ids the app posts on, with their names and importance.
     */
    private static final String[][] CHANNELS = {
            {"channel_medication_reminder", "Medication reminders", String.valueOf(NotificationManager.IMPORTANCE_HIGH)},
            {"channel_tracker_reminder", "Tracker reminders", String.valueOf(NotificationManager.IMPORTANCE_HIGH)},
            {"channel_inbox_calendar_alerts", "Inbox and calendar", String.valueOf(NotificationManager.IMPORTANCE_DEFAULT)},
            {"channel_community", "Community", String.valueOf(NotificationManager.IMPORTANCE_DEFAULT)},
            {"channel_medication_scan_status", "Medication scans", String.valueOf(NotificationManager.IMPORTANCE_LOW)},
            {"channel_debug", "Debug", String.valueOf(NotificationManager.IMPORTANCE_LOW)},
            {CHANNEL_BACKGROUND, "Background work", String.valueOf(NotificationManager.IMPORTANCE_MIN)},
    };

    public static NotificationManagerExt sInstance;

    public final Context mContext;
    public final NotificationManager mNotificationManager;

    public NotificationManagerExt(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannels();
    }

    public static void createInstance(Context context) {
        sInstance = new NotificationManagerExt(context.getApplicationContext());
    }

    public static NotificationManagerExt getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("NotificationManagerExt.createInstance() was not called");
        }
        return sInstance;
    }

    private void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (String[] channel : CHANNELS) {
                ensureChannel(channel[0], channel[1], Integer.parseInt(channel[2]));
            }
        }
    }

    /**
     * Creates the channel unless it exists; an unknown id gets a default-importance channel named
     * after it.
     */
    public void ensureChannel(String channelId, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(channelId)
                && mNotificationManager.getNotificationChannel(channelId) == null) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    TextUtils.isEmpty(name) ? channelId : name, importance));
        }
    }

    /**
     * A builder posting on the given channel. With customSound the notification goes on a
     * channel of its own, named customSoundChannelName, that plays the sound picked in Settings.
     * A channel's sound is fixed once it exists, so the channel id names the track and the
     * channel of an earlier pick is deleted.
     */
    public NotificationCompat.Builder createNotificationBuilder(String channelId, boolean customSound,
                                                               String customSoundChannelName) {
        String id = channelId;
        if (customSound && !TextUtils.isEmpty(customSoundChannelName)) {
            final NotificationTrack track = ((NotificationSoundsLocalSettings) SharedHelpers
                    .getModuleSettingsByName("settings_notifications_sounds")).getNotificationTrack();
            id = channelId + "_custom_sound_" + track.getResource();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(id) == null) {
                for (NotificationChannel channel : mNotificationManager.getNotificationChannels()) {
                    if (channel.getId().startsWith(channelId + "_custom_sound")) {
                        mNotificationManager.deleteNotificationChannel(channel.getId());
                    }
                }
                final NotificationChannel channel = new NotificationChannel(id, customSoundChannelName,
                        NotificationManager.IMPORTANCE_HIGH);
                // The default track keeps the channel's default sound.
                if (!track.isDefault()) {
                    channel.setSound(track.getResourceUri(mContext), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                mNotificationManager.createNotificationChannel(channel);
            }
        } else {
            ensureChannel(id, null, NotificationManager.IMPORTANCE_DEFAULT);
        }
        return new NotificationCompat.Builder(mContext, id);
    }

    public void notify(int id, NotificationCompat.Builder builder) {
        notify(id, builder.build());
    }

    public void notify(int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(notification.getChannelId(), null, NotificationManager.IMPORTANCE_DEFAULT);
        }
        mNotificationManager.notify(id, notification);
    }

    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }

    /**
     * From Oreo on, a service started with startForegroundService must go to the foreground
     * within seconds; this does it with a quiet ongoing notification.
     */
    public void startForegroundIfNeeded(Service service, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Notification notification = new NotificationCompat.Builder(service, CHANNEL_BACKGROUND)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOngoing(true)
                    .build();
            service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
    }

    public void stopForegroundIfNeeded(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(service);
        }
    }

    public void stopForeground(Service service) {
        service.stopForeground(true);
    }
}
