package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.SessionApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main shell of a signed-in user: a bottom tab opens its module, and a deep link is routed back home. */
@RunWith(RobolectricTestRunner.class)
public class MainShellJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        SessionCreationCredentials account = SessionCreationCredentials.create();
        account.setEmail("shell@example.com");
        account.setPassword("secret1");
        Session session = SessionApi.signUp(context, account);
        SessionController.getInstance().setSession(session);
        AccountServiceHelper.create(context, session);
    }

    @Test
    public void tabsOpenModulesAndDeepLinksAreRouted() {
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(context)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("home", shell.mNavigationView.getCurrentModuleName());

        shell.mNavigationView.findViewById(R.id.bottom_nav_item_medications).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("medications", shell.mNavigationView.getCurrentModuleName());

        shell.navigateToUri(Uri.parse("evvinex://launch"));
        ShadowLooper.idleMainLooper();
        assertEquals("home", shell.mNavigationView.getCurrentModuleName());
    }
}
