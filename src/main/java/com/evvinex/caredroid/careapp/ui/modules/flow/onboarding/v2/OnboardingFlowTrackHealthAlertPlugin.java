/*
 * Defines a one-shot local alert that reminds the user to track health. It supplies the title and
 * call-to-action strings and the notification channel. It also builds the intent used on tap,
 * which restarts the app through the launcher with a view-action module URI that points at the
 * tracking module for the notified person.
 */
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

public class OnboardingFlowTrackHealthAlertPlugin extends SimpleOneShotAlertPlugin<TrackHealthReminder> {
  @Override
  protected int getTitleResId() {
    return R.string.module_onboarding_flow_track_health_notification_title;
  }

  @Override
  protected int getCtaResId() {
    return R.string.module_onboarding_flow_track_health_notification_cta;
  }

  @Override
  public String getChannelId() {
    return "channel_tracker_reminder";
  }

  @Override
  protected PendingIntent createPendingIntent(Context context, LocalNotification localNotification, Person person) {
    final Intent activityIntent = IntentUtils.createRestartAppIntent(context, LauncherActivity.class, true);
    // The URI marks its source as a local notification and carries the person's local id, so the
    // launch is tied to the person the notification was created for.
    activityIntent.setData(ModuleUri
            .performActionView()
            .withSource("Local notification")
            .forPerson(person.getLocalId())
            .on("tracking")
            .build());

    // The notification's local id, cast to int, is the request code, so each notification gets its
    // own PendingIntent. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same code,
    // so the newest URI is the one delivered.
    return PendingIntent.getActivity(context, (int) localNotification.getLocalId(), activityIntent,
            PendingIntent.FLAG_CANCEL_CURRENT);
  }
}
