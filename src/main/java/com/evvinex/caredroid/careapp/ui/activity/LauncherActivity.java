/*
 * Builds the intent for the landing screen from the launch intent, copying its data URI and extras
 * and setting the analytics session source and referrer along the way. The session source starts
 * as "Icon" and is overridden in order: by a deep link's "source" query value or its scheme, and
 * then by handleNotification when the copied extras hold a serialized alarm, which is also
 * cancelled. The activity then starts the landing intent, finishes, and suppresses transition
 * animations.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

import java.util.List;

// Entry activity: forwards the launch intent to the landing activity.

public class LauncherActivity extends Activity {

    public static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * A data URI with this scheme is counted as a "Link" session source.
     */
    public static final String CIURL_SCHEME = "evvinex";
    public static final String CIURL_REFERRER_PARAM = "referrer";

    private void handleNotification(Intent intentLau) {
        if ((intentLau != null) && intentLau.hasExtra("com.evvinex.caredroid.careapp.medications.intent.alert.action.extra.alarm")) {
            // The alarm is read from the copied extras and cancelled with AlertManager. This runs
            // after resolveIntent, so "Local notification" replaces whatever source resolveIntent
            // set.
            final Alarm rescheduledAlarm = Alarm.deserialize(intentLau.getStringExtra("com.evvinex.caredroid.careapp.medications.intent.alert.action.extra.alarm"));
            AlertManager.get().cancel(rescheduledAlarm);

            Analytics.getInstance().setSessionSource("Local notification");
            Analytics.getInstance().registerSessionSuperProperties();
        }
    }

    private Intent resolveIntent() {
        Intent result;
        result = LandingActivity.createOpenLandingIntent(this);

        Analytics.getInstance().setSessionSource("Icon");
        // Resetting the source and referrer first means values from an earlier launch in the same
        // process do not carry over when this launch has no data.
        Analytics.getInstance().setSessionReferrer(null);

        final Intent intentLau = getIntent();
        if (intentLau != null) {
            final Uri dataLau = intentLau.getData();
            if (dataLau != null) {
                final String referrer = dataLau.getQueryParameter(CIURL_REFERRER_PARAM);
                if(null != referrer)
                {
                    Analytics.getInstance().setSessionReferrer(referrer);
                }
                updateSessionSource(dataLau);
                ReferralController.getInstance().update(dataLau);

                // The data URI and extras are forwarded unchanged, so the landing activity sees
                // the same deep link and notification extras.
                result.setData(dataLau);
            }

            final Bundle bundleLau = intentLau.getExtras();
            if (bundleLau != null) {
                result.putExtras(bundleLau);
            }
        }

        Analytics.getInstance().registerSessionSuperProperties();

        return result;
    }

    private void updateSessionSource(Uri data) {
        if(null != data)
        {
            List<String> sourceList = data.getQueryParameters("source");

            // Notification takes priority over the evvinex scheme, which takes priority over the
            // Icon default.
            if( null != sourceList &&
                    (  sourceList.contains("notification")
                    || sourceList.contains("notification"))
            )
            {
                Analytics.getInstance().setSessionSource("Local notification");
               String moduleSource = data.getQueryParameter("Session module source");
               // An empty or absent "Session module source" parameter clears any module source
               // kept from before.
               if(!TextUtils.isEmpty(moduleSource))
               {
                   Analytics.getInstance().setSessionModuleSource(moduleSource);
               }
               else
               {
                   Analytics.getInstance().resetSessionModuleSource();
               }
            }
            else if(TextUtils.equals(data.getScheme(),CIURL_SCHEME))
            {
                Analytics.getInstance().setSessionSource("Link");
                Analytics.getInstance().resetSessionModuleSource();
            }
            else
            {
                Analytics.getInstance().setSessionSource("Icon");
                Analytics.getInstance().resetSessionModuleSource();
            }
            Analytics.getInstance().registerSessionSuperProperties();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intentClick = resolveIntent();
        // Given the landing intent, which carries the copied extras, so notification handling sees
        // the same alarm extra as the launch intent.
        handleNotification(intentClick);

        final String message = "Starting intent " + intentClick + " extras " + intentClick.getExtras();
        startActivity(intentClick);
        finish();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Every call passes zero animations to the framework, whatever the caller asked for, so
        // the launcher opens and closes without a transition.
        super.overridePendingTransition(0, 0);
    }
}
