package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.InstallReferrerController;
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.AuthenticationService;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.welcome.WelcomeAuthFragment;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.UnauthenticationService;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The account jobs, on the welcome screen the landing checkpoint opens (as a user fills it in)
 * against the server stand-in: sign up, and sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Waits (main looper and worker threads) for the activity to start another one; null if none does. */
    private static Intent nextStarted(Activity activity, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static void submit(Activity welcome, String email, String password) {
        ((TextView) welcome.findViewById(R.id.email)).setText(email);
        ((TextView) welcome.findViewById(R.id.welcome_authentication_page_password)).setText(password);
        welcome.findViewById(R.id.welcome_page_authentication_page_authentication_btn).performClick();
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheShell() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(context, WelcomeActivity.class)).setup().get();
        submit(welcome, "not-an-email", "");
        assertNull("a malformed e-mail was sent", nextStarted(welcome, 20));
        TextInputLayoutExt emailField = welcome.findViewById(R.id.welcome_authentication_page_email_container);
        assertEquals(context.getString(R.string.error_field_email_invalid), String.valueOf(emailField.getError()));
        // The missing password's error names the field by its hint.
        TextInputLayoutExt passwordField = welcome.findViewById(R.id.welcome_authentication_page_password_container);
        assertEquals(context.getString(R.string.error_field_required, "Password"), String.valueOf(passwordField.getError()));

        submit(welcome, "new@example.com", "secret1");
        Intent next = nextStarted(welcome, 400);
        assertNotNull("sign-up opened nothing", next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionController.getInstance().isSessionActive());
        assertEquals("new@example.com", SessionController.getInstance().getEmail());
        Account account = AccountServiceHelper.getAccount(context);
        assertNotNull("no Android account", account);
        // The system syncs the account on its own, every hour.
        String authority = context.getString(R.string.cz_authority_content);
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        assertEquals(3600L, ContentResolver.getPeriodicSyncs(account, authority).get(0).period);
        String personId = SessionController.getInstance().getPersonId();
        assertNotNull("the first sync brought no person",
                Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", personId).queryForFirst());
    }

    /** A device still holding the app's account for the e-mail: the account the sign-up stores in its place syncs on its own too. */
    @Test
    public void signUpOverALeftAccountSyncsTheStoredOne() throws Exception {
        AccountManager.get(context).addAccountExplicitly(new Account("again@example.com", context.getString(R.string.cz_authority_account)), null, null);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(context, WelcomeActivity.class)).setup().get();
        submit(welcome, "again@example.com", "secret1");
        assertNotNull("sign-up opened nothing", nextStarted(welcome, 400));
        Account account = AccountServiceHelper.getAccount(context);
        assertTrue("the stored account " + account + " does not sync on its own", ContentResolver.getSyncAutomatically(account, context.getString(R.string.cz_authority_content)));
    }

    /** With the onboarding option "none", the sign-up makes the new user care for themself (the app's selfcare call). */
    @Test
    public void signUpWithOnboardingOffCaresForOneself() throws Exception {
        OnboardingExperimentController.getInstance().mPrefs.edit().putString(OnboardingExperimentController.ONBOARDING_FLOW_OPTION_KEY, "none").commit();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(context, WelcomeActivity.class)).setup().get();
        submit(welcome, "self@example.com", "secret1");
        Intent next = nextStarted(welcome, 400);
        assertNotNull("sign-up opened nothing", next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
        Person me = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", SessionController.getInstance().getPersonId()).queryForFirst();
        assertTrue("the new user does not care for themself", me.isBeloved());
    }

    @Test
    public void signOutWipesTheSessionAndReturnsToLanding() throws Exception {
        JobTestSupport.signUp();
        assertNotNull(AccountServiceHelper.getAccount(context));

        Activity signOut = Robolectric.buildActivity(SignOutActivity.class, SignOutActivity.createIntent(context)).setup().get();
        // The sign-out screen hands the work to its service; run it as the system would.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !UnauthenticationService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("no sign-out service started", service);
        Robolectric.buildIntentService(UnauthenticationService.class, service).create().handleIntent();

        Intent next = nextStarted(signOut, 200);
        assertNotNull("sign-out went nowhere", next);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SessionController.getInstance().isSessionActive());
        assertNull("the Android account stayed", AccountServiceHelper.getAccount(context));
        assertEquals(0, Content.get().getBaseDao(Person.class).countOf());
    }

    @Test
    public void aSessionEndedOnTheServerSignsTheShellOut() throws Exception {
        JobTestSupport.signUp();
        Activity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(context)).setup().get();
        JobTestSupport.settle();
        shadowOf(shell).clearNextStartedActivities();
        // The session ends on the server (signed out elsewhere): the next call is answered 401.
        JobTestSupport.server("DELETE", "users/sign_out", null);

        SyncService.syncFull(context);
        assertTrue(JobTestSupport.runRequestedSync());
        Intent next = nextStarted(shell, 100);
        assertNotNull("a 401 left the user in the shell", next);
        assertEquals(SignOutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionController.getInstance().isSessionChanged());
    }

    @Test
    public void addingTheAccountFromAndroidSettingsSignsInAndAnswersTheSystem() throws Exception {
        SessionCreationCredentials existing = SessionCreationCredentials.create();
        existing.mEmail = "settings@example.com";
        existing.mPassword = "secret1";
        SessionApi.signUp(context, existing);

        // Android settings asks the bound authenticator to add an account, then starts the intent it is answered.
        Bundle[] answer = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle result) { answer[0] = result; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int code, String message) { answer[0] = Bundle.EMPTY; }
        };
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        AuthenticationService service = Robolectric.buildService(AuthenticationService.class).create().get();
        IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(response, context.getString(R.string.cz_authority_account), null, null, new Bundle());
        Activity landing = Robolectric.buildActivity(LandingActivity.class, (Intent) answer[0].getParcelable(AccountManager.KEY_INTENT)).setup().get();
        Intent welcomeIntent = nextStarted(landing, 200);
        assertNotNull("the landing screen routed nowhere", welcomeIntent);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        welcome.onWelcomePageActionAsked(WelcomeAuthFragment.Mode.SIGN_IN);
        ShadowLooper.idleMainLooper();
        answer[0] = null;

        submit(welcome, "settings@example.com", "secret1");
        assertNotNull("sign-in opened nothing", nextStarted(welcome, 400));
        assertNotNull("the system was not answered", answer[0]);
        assertEquals("settings@example.com", answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(context.getString(R.string.cz_authority_account), answer[0].getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals("settings@example.com", AccountServiceHelper.getAccount(context).name);
    }

    @Test
    public void deepLinkReferralReachesTheReferralController() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("evvinex://home?referral=friend42"))).setup().get();
        assertEquals(LandingActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals("friend42", ReferralController.getInstance().getReferral());
    }

    /** Hands the app a store link's referrer, as Play's install-referrer service does. */
    private void installReferrer(String referrer) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.versionCode = 80837300;
        pm.installPackage(play);
        ComponentName service = new ComponentName(play.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
        InstallReferrerController.INSTANCE.acquireInstallReferrer();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void installReferrerAttributionIsKeptItsVoucherTriedAndItsCohortSentWithSignUp() throws Exception {
        installReferrer("cohort=b7&utm_source=mail&account_voucher=V1");
        assertEquals("mail", ReferralController.getInstance().getSource());
        assertEquals("V1", ReferralController.getInstance().getAccountVoucher());

        // Without a session the landing checkpoint opens the voucher sign-in.
        Activity landing = Robolectric.buildActivity(LandingActivity.class, new Intent(context, LandingActivity.class)).setup().get();
        Intent next = nextStarted(landing, 200);
        assertNotNull("the landing screen routed nowhere", next);
        assertEquals(WelcomeVoucherActivity.class.getName(), next.getComponent().getClassName());
        // The server knows no such voucher: it is dropped, welcome follows.
        Activity voucher = Robolectric.buildActivity(WelcomeVoucherActivity.class, next).setup().get();
        next = nextStarted(voucher, 200);
        assertNotNull("the voucher screen routed nowhere", next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ReferralController.getInstance().getAccountVoucher());

        // The sign-up sends the cohort; the server keeps it and the first sync brings it back as the session's.
        JobTestSupport.signUp();
        assertEquals("b7", ReferralController.getInstance().getSessionCohort());
    }

    @Test
    public void aVoucherSignsInAndThePasswordIsSetBeforeSigningOut() throws Exception {
        installReferrer("account_voucher=" + TestCareDroidApplication.server().voucher("voucher@example.com"));
        Activity landing = Robolectric.buildActivity(LandingActivity.class, new Intent(context, LandingActivity.class)).setup().get();
        Activity voucher = Robolectric.buildActivity(WelcomeVoucherActivity.class, nextStarted(landing, 200)).setup().get();
        Intent next = nextStarted(voucher, 400);
        assertNotNull("the voucher sign-in opened nothing", next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("voucher@example.com", SessionController.getInstance().getEmail());

        // Signing out from the shell (settings hands it the sign-out result) first asks for a password.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, next).setup().get();
        JobTestSupport.settle();
        shell.onModuleResultAsked(ModuleUri.performResult("sign_out").forEveryone().build());
        JobTestSupport.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.sign_out_set_password_view)).setText("secret2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10 && dialog.isShowing(); i++) JobTestSupport.settle();
        assertFalse("the password dialog stayed", dialog.isShowing());
        assertFalse(SettingsController.getInstance().isUsedAccountVoucher());
        assertNotNull(SessionApi.signIn(context, SessionCredentials.create("voucher@example.com", "secret2")));
    }
}
