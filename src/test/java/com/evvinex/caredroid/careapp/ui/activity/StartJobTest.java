package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvinex.caredroid.JobTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start job: the launcher entry of the manifest, with the manifest's Application, forwards to
 * the landing checkpoint, which routes to the welcome screen without a session and to the shell with one (the app points at the
 * server stand-in: see TestCareDroidApplication).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /** Starts the app's launcher entry with the intent and returns what the landing checkpoint routes to. */
    private static Intent launch(Intent launch) throws InterruptedException {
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
        return next;
    }

    @Test
    public void launcherWithoutSessionEndsOnWelcome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(WelcomeActivity.class.getName(), launch(launch).getComponent().getClassName());
    }

    /** With a session, a link the system hands the app opens the shell, which gets the link to route. */
    @Test
    public void aLinkWithASessionOpensTheShellWithIt() throws Exception {
        JobTestSupport.signUp();
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evvinex://settings")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LauncherActivity.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Intent shell = launch(link.setClassName(context, LauncherActivity.class.getName()));
        assertEquals(MainShellActivity.class.getName(), shell.getComponent().getClassName());
        assertEquals(link.getData(), shell.getData());
    }
}
