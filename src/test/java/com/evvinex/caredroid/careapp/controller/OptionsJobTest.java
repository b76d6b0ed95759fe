package com.evvinex.caredroid.careapp.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Remote options job: on the first start the landing screen fetches options.json, keeps the server's values and sets up the experiments; later starts refresh them. */
@RunWith(RobolectricTestRunner.class)
public class OptionsJobTest {

    @Test
    public void firstStartKeepsTheServersOptions() throws Exception {
        TestCareDroidApplication.server().options.addProperty("notification_snooze_interval", 25);
        try {
            startsWithTheServersOptions();
        } finally {
            // The stand-in serves the whole test JVM: later tests get its own options.
            TestCareDroidApplication.server().options.addProperty("notification_snooze_interval", 10);
        }
    }

    private void startsWithTheServersOptions() throws Exception {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        for (int i = 0; i < 2000 && shadowOf(landing).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("the landing screen routed nowhere", shadowOf(landing).peekNextStartedActivity());
        assertEquals(25, OptionsController.getInstance().mPrefs.getInt(OptionsController.PREFS_NOTIFICATION_SNOOZE_INTERVAL, 0));
        // The user is put in the onboarding experiment's wizard group.
        assertTrue(OnboardingExperimentController.getInstance().isWizardExperiment());
        assertEquals("Default", FirebaseRemoteConfigController.INSTANCE.getPharmacyOption());

        // Later starts refresh the options in the background.
        TestCareDroidApplication.server().options.addProperty("notification_snooze_interval", 40);
        Robolectric.buildActivity(LandingActivity.class).setup();
        for (int i = 0; i < 200 && OptionsController.getInstance().mPrefs.getInt(OptionsController.PREFS_NOTIFICATION_SNOOZE_INTERVAL, 0) != 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(40, OptionsController.getInstance().mPrefs.getInt(OptionsController.PREFS_NOTIFICATION_SNOOZE_INTERVAL, 0));
    }
}
