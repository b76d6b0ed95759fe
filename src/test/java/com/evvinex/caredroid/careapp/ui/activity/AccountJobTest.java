package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.SessionApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account jobs, from the welcome screen the landing checkpoint opens: sign up, sign in with a
 * wrong password, and sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Waits (main looper and worker threads) for the activity to start another one; null if none does. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private Activity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent(context, WelcomeActivity.class)).setup().get();
    }

    private static void submit(Activity welcome, String email, String password) {
        ((TextView) welcome.findViewById(R.id.email)).setText(email);
        ((TextView) welcome.findViewById(R.id.welcome_authentication_page_password)).setText(password);
        welcome.findViewById(R.id.welcome_page_authentication_page_authentication_btn).performClick();
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheShell() throws Exception {
        Activity welcome = welcome();
        submit(welcome, "not-an-email", "secret1");
        assertNull("a malformed e-mail was sent", nextStarted(welcome));

        submit(welcome, "new@example.com", "secret1");
        Intent next = nextStarted(welcome);
        assertNotNull("sign-up opened nothing", next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionController.getInstance().isSessionActive());
        assertNotNull("no Android account", AccountServiceHelper.getAccount(context));
        assertNotNull(SessionApi.signIn(context, SessionCredentials.create("new@example.com", "secret1")));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServerMessage() throws Exception {
        SessionCreationCredentials account = SessionCreationCredentials.create();
        account.setEmail("jo@example.com");
        account.setPassword("secret1");
        SessionApi.signUp(context, account);
        SessionController.getInstance().mPrefs.edit().putString(SessionController.PREFS_KEY_EMAIL, "jo@example.com").commit();

        Activity welcome = welcome();
        submit(welcome, "jo@example.com", "wrong-password");
        assertNull(nextStarted(welcome));
        assertFalse(SessionController.getInstance().isSessionActive());
        assertNotNull("no message shown", findText(welcome.getWindow().getDecorView(), "Invalid email or password."));
    }

    @Test
    public void signOutWipesTheSessionAndReturnsToLanding() throws Exception {
        SessionCreationCredentials account = SessionCreationCredentials.create();
        account.setEmail("out@example.com");
        account.setPassword("secret1");
        Session session = SessionApi.signUp(context, account);
        SessionController.getInstance().setSession(session);
        AccountServiceHelper.create(context, session);

        Activity signOut = Robolectric.buildActivity(SignOutActivity.class, SignOutActivity.createIntent(context)).setup().get();
        Intent next = nextStarted(signOut);
        assertNotNull("sign-out went nowhere", next);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SessionController.getInstance().isSessionActive());
        assertNull("the Android account stayed", AccountServiceHelper.getAccount(context));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
