package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main shell of a signed-in user: it opens on home, a bottom tab opens its module inline, a deep link opens its module. */
@RunWith(RobolectricTestRunner.class)
public class MainShellJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static boolean shows(FragmentManager fragments, String name) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment.isAdded() && (fragment.getClass().getSimpleName().contains(name) || shows(fragment.getChildFragmentManager(), name))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsOpenModulesAndDeepLinksAreRouted() throws Exception {
        Person me = JobTestSupport.signUp();
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(context)).setup().get();
        JobTestSupport.settle();
        assertEquals("home", shell.mNavigationView.getCurrentModuleName());
        // On a 1080x1920 screen each tab and the home bell (its icon drawn) are there to be seen and tapped.
        JobTestSupport.layOut(shell, 1080, 1920);
        for (int i = 0; i < shell.mNavigationView.getChildCount(); i++) {
            assertTrue("tab " + i + " is 0 high", shell.mNavigationView.getChildAt(i).getHeight() > 0);
        }
        android.widget.ImageButton bell = ((AppToolbar) shell.findViewById(R.id.fragment_module_home_apptoolbar)).findMenuButton(R.id.menu_home_notifications).getImageButton();
        assertTrue("the home bell is " + bell.getWidth() + "x" + bell.getHeight() + " with icon " + bell.getDrawable(),
                bell.getHeight() > 0 && bell.getDrawable() != null && bell.getDrawable().getIntrinsicWidth() > 0 && bell.getWidth() >= bell.getDrawable().getIntrinsicWidth());

        shell.mNavigationView.getItemById(R.id.bottom_nav_item_medications).getRootView().performClick();
        JobTestSupport.settle();
        assertEquals("medications", shell.mNavigationView.getCurrentModuleName());
        assertTrue("the medications module is not shown", shows(shell.getSupportFragmentManager(), "Medication"));
        // The other tabs open their modules; back from a tab returns home.
        int[] tabs = {R.id.bottom_nav_item_community, R.id.bottom_nav_item_trackers, R.id.bottom_nav_item_more};
        String[] names = {"adherence", "tracking", "more"};
        for (int i = 0; i < tabs.length; i++) {
            shell.mNavigationView.getItemById(tabs[i]).getRootView().performClick();
            JobTestSupport.settle();
            assertEquals(names[i], shell.mNavigationView.getCurrentModuleName());
        }
        shell.onBackPressed();
        JobTestSupport.settle();
        assertEquals("home", shell.mNavigationView.getCurrentModuleName());
        assertTrue("back left the shell", !shell.isFinishing());

        // A deep link is resolved by the module that claims it and opened over the shell.
        shell.navigateToUri(Uri.parse("evvinex://people/" + me.getId() + "/medications"));
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            JobTestSupport.settle();
            opened = shadowOf(shell).getNextStartedActivity();
        }
        assertNotNull("the deep link opened nothing", opened);
        assertEquals(ModalActivity.class.getName(), opened.getComponent().getClassName());
        Uri module = opened.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI);
        assertTrue(String.valueOf(module), String.valueOf(module).contains("medications"));
    }

    /** On a dense (xxhdpi) screen the bottom bar still draws its shadow line across its top edge. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void bottomBarDrawsItsShadowOnADenseScreen() throws Exception {
        JobTestSupport.signUp();
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(context)).setup().get();
        JobTestSupport.settle();
        JobTestSupport.layOut(shell, 1080, 1920);
        final boolean[] line = {false};
        shell.mNavigationView.draw(new Canvas(Bitmap.createBitmap(shell.mNavigationView.getWidth(), shell.mNavigationView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                line[0] |= rect.top == 0 && rect.bottom > 0 && rect.right == shell.mNavigationView.getWidth();
                super.drawRect(rect, paint);
            }
        });
        assertTrue("no shadow line drawn atop the bottom bar", line[0]);
    }

    /** A notification's tap (as the onboarding nudge builds it) starts the shell with the module uri it carries: that module opens. */
    @Test
    public void notificationLinkOpensItsModule() throws Exception {
        Person me = JobTestSupport.signUp();
        Intent tap = MainShellActivity.createOpenMainIntent(context).setData(com.evvinex.caredroid.careapp.ui.modules.ModuleUri.performActionView()
                .withSource("Local notification").forPerson(me.getLocalId()).on("tracking").build());
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, tap).setup().get();
        for (int i = 0; i < 50 && !"tracking".equals(shell.mNavigationView.getCurrentModuleName()); i++) JobTestSupport.settle();
        assertEquals("tracking", shell.mNavigationView.getCurrentModuleName());
        assertTrue("the tracking module is not shown", shows(shell.getSupportFragmentManager(), "Track"));
    }
}
