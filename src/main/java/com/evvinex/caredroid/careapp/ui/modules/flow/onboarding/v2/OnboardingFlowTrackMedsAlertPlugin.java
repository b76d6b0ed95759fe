package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.notification.SimpleOneShotAlertPlugin;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

/**
 * Builds the notification for the one-shot medication reminder scheduled from the onboarding
 * reminder dialog.
 */
public class OnboardingFlowTrackMedsAlertPlugin extends SimpleOneShotAlertPlugin<TrackMedsReminder> {

    @Override
    public String getChannelId() {
        return "channel_medication_reminder";
    }

    @Override
    protected int getTitleResId() {
        return R.string.module_onboarding_flow_track_medications_notification_title;
    }

    @Override
    protected int getCtaResId() {
        return R.string.module_onboarding_flow_track_medications_notification_cta;
    }

    @Override
    protected PendingIntent createPendingIntent(final Context context, LocalNotification notification, Person person) {
        // ALERT FLOWS.
        // We need to restart the app via our launcher activity.
        // But we should only start this activity with all parameters.
        // Here, this is in order to be able to redirect to the proper module ( and navigate on path ).
        Intent intent = IntentUtils.createRestartAppIntent(context, LauncherActivity.class, true);
        // The URI data lets the launcher route to the medications view of the notification's
        // person.
        intent.setData(ModuleUri.performActionView()
                .withSource("Local notification")
                .forPerson(person.getLocalId())
                .on("medications")
                .build());
        // Using the notification's local id as the request code gives each notification its own
        // PendingIntent. The cast truncates ids wider than an int, so distinct ids could collide.
        // FLAG_CANCEL_CURRENT replaces any earlier intent with the same code.
        return PendingIntent.getActivity(context, (int) notification.getLocalId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
