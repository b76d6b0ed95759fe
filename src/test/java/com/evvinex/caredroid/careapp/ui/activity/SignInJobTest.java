package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.welcome.WelcomeAuthFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The sign-in job, on the welcome screen as a user fills it in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent nextStarted(Activity activity, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void submit(Activity welcome, String email, String password) {
        ((TextView) welcome.findViewById(R.id.email)).setText(email);
        ((TextView) welcome.findViewById(R.id.welcome_authentication_page_password)).setText(password);
        welcome.findViewById(R.id.welcome_page_authentication_page_authentication_btn).performClick();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneOpensTheShell() throws Exception {
        SessionCreationCredentials account = SessionCreationCredentials.create();
        account.mEmail = "signin@example.com";
        account.mPassword = "secret1";
        SessionApi.signUp(context, account);

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(context, WelcomeActivity.class)).setup().get();
        // The toolbar toggle asks the screen for the sign-in page.
        ((WelcomeActivity) welcome).onWelcomePageActionAsked(WelcomeAuthFragment.Mode.SIGN_IN);
        ShadowLooper.idleMainLooper();

        submit(welcome, "signin@example.com", "wrong12");
        assertNull("a wrong password was let in", nextStarted(welcome, 60));
        assertTrue("no refusal shown", shows(welcome.getWindow().getDecorView(), "Invalid email or password."));

        submit(welcome, "signin@example.com", "secret1");
        Intent next = nextStarted(welcome, 400);
        assertNotNull("sign-in opened nothing", next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("signin@example.com", SessionController.getInstance().getEmail());
    }

    @Test
    public void googleSignInCarriesTheIdTokenToTheServerAndOpensTheShell() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(context, WelcomeActivity.class)).setup().get();
        // Google sign-in is a Play services screen: its stand-in answers with the account the user picked.
        String claims = Base64.getUrlEncoder().encodeToString("{\"email\":\"ann.g@example.com\"}".getBytes(StandardCharsets.UTF_8));
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1", "h." + claims + ".s", "ann.g@example.com",
                "Ann G", "Ann", "G", null, Long.MAX_VALUE / 2000, "obf", new HashSet<>());
        welcome.onActivityResult(AccountActivity.GOOGLE_AUTH_TOKEN_REQUEST_ID, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        Intent next = nextStarted(welcome, 400);
        assertNotNull("Google sign-in opened nothing", next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
        // The e-mail stands only in the id token's claims: the server read it from the token it was sent.
        assertEquals("ann.g@example.com", SessionController.getInstance().getEmail());
        assertEquals("google", SessionController.getInstance().getExternalSource());
    }
}
