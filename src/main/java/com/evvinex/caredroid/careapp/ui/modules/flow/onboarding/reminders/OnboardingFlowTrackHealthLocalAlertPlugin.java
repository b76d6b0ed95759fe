/*
 * Builds the notification behaviour for a one-shot local reminder of type TrackHealthReminder.
 * Tapping the notification restarts the app through LauncherActivity. The restart carries a module
 * URI that asks to view the "tracking" module for the person, with "Local notification" as its
 * source. The plugin adds no extra notifications and does not group identical ones. It posts on
 * the tracker reminder channel and takes its title and call-to-action text from string resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.notification.SimpleOneShotLocalAlertPlugin;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class OnboardingFlowTrackHealthLocalAlertPlugin extends SimpleOneShotLocalAlertPlugin<TrackHealthReminder> {

    @Override
    public PendingIntent createPendingIntent(Context context, Alarm alarm, Person person) {
        // The restart intent has the module URI set as its data, so the launcher can route the tap
        // to the person's tracking module.
        Intent restartApp = IntentUtils.createRestartAppIntent(context, LauncherActivity.class, true);
        restartApp.setData(ModuleUri.performActionView()
                .withSource("Local notification")
                .forPerson(person.getLocalId())
                .on("tracking")
                .build());
        // The alarm id, narrowed to int, is the request code, so alarms with different ids keep
        // separate pending intents; FLAG_CANCEL_CURRENT replaces a matching earlier one, so the
        // latest person URI is the one delivered.
        return PendingIntent.getActivity(context, (int) alarm.mId, restartApp, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public List<LocalNotification> obtainAssociatedNotifications(Alarm alarm) {
        // No other stored notifications belong to this alarm; a new empty list is returned on each
        // call.
        return new ArrayList<>();
    }

    @Override
    public boolean groupSameNotifications() {
        return false;
    }

    @Override
    public String getChannelId() {
        return "channel_tracker_reminder";
    }

    @Override
    public int getCtaResId() {
        return R.string.module_onboarding_flow_track_health_notification_cta;
    }

    @Override
    public int getTitleResId() {
        return R.string.module_onboarding_flow_track_health_notification_title;
    }
}
