package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start job: the launcher entry of the manifest, with the manifest's Application, forwards to
 * the landing checkpoint, which finds no session and routes to the welcome screen (the app points at the
 * server stand-in: see TestCareDroidApplication).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void launcherWithoutSessionEndsOnWelcome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent landing = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());

        Activity landingActivity = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(landingActivity).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the landing screen routed nowhere", next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
