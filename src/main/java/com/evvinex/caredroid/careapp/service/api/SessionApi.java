/*
 * Handles the account session against the server: sign-in, external sign-in, sign-up, sign-out and
 * password submission, plus the local teardown that follows a logout. Each REST call builds an
 * HttpRequest, attaches a handler, runs it synchronously through HttpExecutor, copies the
 * handler's cookies into the WebView CookieManager with setCookie, and returns the Session the
 * handler parsed. unauthenticate drives the teardown while holding sLock: it signs out on the
 * server while the session still exists, clears caches and closes the databases, deletes the
 * session, wipes cookies and preferences, and finally revokes the Google sign-in. signOut and
 * submitPassword bracket their use of the stored session with SessionController's lockSession and
 * unlockSession.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.lifecycle.PersistentViewModelProvider;
import com.evvinex.caredroid.CareDroidPicasso;

import com.jalvibex.library.Jalvibex;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.DatabaseManager;
import com.evvinex.caredroid.careapp.content.sharedpreferences.ManagedSharedPreferences;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.factory.serializer.CareGiverSettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ContactSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.DossierSerializer;
import com.evvinex.caredroid.careapp.service.executor.ApolloExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.shipment.ShipmentCacheController;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TimeZone;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.apache.commons.io.IOUtils;

public final class SessionApi {

    // ///////////////////////////////////////////
    // Locks
    // ///////////////////////////////////////////

    public static final Object sLock = new Object();

    // ///////////////////////////////////////////
    // Public utils
    // ///////////////////////////////////////////

    public static void deleteDatabaseDependencies(Context pContext) {
        // All clearing steps share one try, so an exception in any step skips every later step and
        // is only reported, never thrown to the caller. The finally block still closes the
        // databases, so they are closed after this call even when cleanup stopped part way.
        try {
            // Clear all dependences
            ShipmentCacheController.INSTANCE.clear();
            CardsPreferences.INSTANCE.clear();
            OkHttpClient client = HttpExecutor.getInstance().mClient;
            if (client != null) {
                Cache httpCache = client.cache();
                if (httpCache != null) {
                    // Unlike the other steps, eviction has its own catch, so a failing HTTP cache
                    // does not abort the clears that follow it.
                    try {
                        httpCache.evictAll();
                    } catch (Exception ignored) {
                        // Best effort, the HTTP cache is not critical
                    }
                }
            }
            ApolloExecutor.Companion.getInstance().clearCache();
            CareDroidPicasso.clearCaches(pContext);
            PlatformUtils.deleteCacheFiles(pContext);
            ScanCache.get(pContext).deleteCache();
            AlarmManager.unscheduleAll(pContext);

            // Clear any queued uploads
            FileCache cache = FileCacheController.getInstance().findCache("uploads");

            // A null result means there is no uploads cache to empty, so the step is skipped
            // rather than throwing.
            if (cache != null) {
                cache.clearCache();
            }
        }
        catch (Exception exception) {
            // The failure is swallowed here, so unauthenticate carries on with its remaining steps
            // after a partial cleanup.
            CareDroidBugReport.report("Failed to fully complete deleteDatabaseDependencies process. DANGER, potential clean up may have been missed", exception);
        }
        finally {
            // Close the databases
            DatabaseManager.INSTANCE.closeDatabases();
        }
    }

    /**
     * Looks up the Person whose id SessionController holds and then attaches its related rows. If
     * the query finds no one, fillContactDossierSettings does nothing and null is returned.
     */
    public static Person getSessionUser(Context pContext) throws SQLException {
        Content content = Content.get();
        Person person = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
        fillContactDossierSettings(content, person);
        return person;
    }

    /**
     * Each of the three tables is queried by the person's local id with queryForFirst, so only the
     * first matching row is used and a missing row sets null on the person. A null pUser leaves
     * everything untouched.
     */
    public static void fillContactDossierSettings(Content pContent, Person pUser) throws SQLException {
        if(pUser != null) {
            Contact mUserContact = pContent.getBaseDao(Contact.class).queryBuilder().where()
                    .eq("person_local_id", pUser.getLocalId()).queryForFirst();
            Dossier mUserDossier = pContent.getBaseDao(Dossier.class).queryBuilder().where()
                    .eq("person_local_id", pUser.getLocalId()).queryForFirst();
            Settings mUserSettings = pContent.getBaseDao(Settings.class).queryBuilder().where()
                    .eq("person_local_id", pUser.getLocalId()).queryForFirst();
            pUser.setContact(mUserContact);
            pUser.setDossier(mUserDossier);
            pUser.setSettings(mUserSettings);
        }
    }


    /**
     * Only the source "google" triggers anything; TextUtils.equals accepts null, so a session with
     * no external source is a no-op. blockingConnect waits on the calling thread, so this must not
     * run on the main thread. Failures are reported and not rethrown.
     */
    public static void invalidateExternalAuthToken(Context pContext, String pExternalSource) {
        if (TextUtils.equals(pExternalSource, "google")) {
            try {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(pContext);
                builder.addApi(Auth.GOOGLE_SIGN_IN_API);
                final GoogleApiClient client = builder.build();
                // Block until the Google Api Client is connected before signing out
                client.blockingConnect();
                if (client.isConnected()) {
                    // Disconnect is deferred to the result callback so the client stays connected
                    // while the sign-out is still pending.
                    Auth.GoogleSignInApi.signOut(client).setResultCallback(
                            new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            client.disconnect();
                        }
                    });
                }
                else {
                    // The connection failed, so the client is released without signing out.
                    client.disconnect();
                }
            }
            catch(Exception e) {
                CareDroidBugReport.report("Unable to invalidate external auth token with Google's API client.", e);
            }
        }
    }

    /**
     * Builds a fresh Person carrying only the id, local id and beloved flag of pPerson, then
     * attaches contact, dossier and caregiver settings found by local id; other fields of pPerson
     * are not copied and pPerson itself is not changed. Unlike fillContactDossierSettings it loads
     * CareGiverSettings instead of Settings. A null pPerson throws.
     */
    public static Person joinPersonInfos(Content pContent, Person pPerson) throws Exception {
        Person mPerson = Person.create(pPerson.getId());
        mPerson.setLocalId(pPerson.getLocalId());
        mPerson.setIsBeloved(pPerson.isBeloved());

        // ///////////////////////////////////////////
        // Retrieve relationships
        // ///////////////////////////////////////////

        mPerson.setContact(pContent.getBaseDao(Contact.class).queryBuilder().where().eq("person_local_id", pPerson.getLocalId()).queryForFirst());
        mPerson.setDossier(pContent.getBaseDao(Dossier.class).queryBuilder().where().eq("person_local_id", pPerson.getLocalId()).queryForFirst());
        mPerson.setCareGiverSettings(pContent.getBaseDao(CareGiverSettings.class).queryBuilder().where().eq("person_local_id", pPerson.getLocalId()).queryForFirst());

        return mPerson;
    }

    /**
     * Every WebView cookie is removed first, then each cookie the request's handler collected is
     * stored under the getCzDomain domain. When the handler has no cookie list, the old cookies
     * are still wiped but sync is not called. createInstance must come first, since
     * CookieSyncManager.getInstance fails without it.
     */
    public static void setCookie(Context pContext, HttpRequest pRequest) {
        CookieSyncManager.createInstance(pContext);
        CookieManager.getInstance().removeAllCookie();
        ArrayList<String> cookies = pRequest.getHandler().mCookies;
        if (cookies != null) {
            for (String cookie : cookies) {
                CookieManager.getInstance().setCookie(SettingsController.getInstance().getCzDomain(), cookie);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    // ///////////////////////////////////////////
    // Public REST calls
    // ///////////////////////////////////////////


    /**
     * Log in with the provided password and mail. It returns the session
     * if successfully logged in, fails otherwise
     *
     * @param pContext used to request api
     * @param pSessionCredentials Session credentials
     * @return Session when everything went well
     * @throws Exception when failed
     */
    public static Session signIn(Context pContext, SessionCredentials pSessionCredentials) throws Exception {
        // The handler is attached before execute because the executor hands the response to it,
        // and setCookie runs after execute so it can read the cookies captured from that response.
        // The returned Session is whatever the handler parsed.
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("users/sign_in");

        final HttpRequest request = builder.build();
        request.setHandler(new SessionHandler());
        request.mContent = pSessionCredentials.serialize();
        HttpExecutor.getInstance().execute(request);
        setCookie(pContext, request);

        return ((SessionHandler) request.getHandler()).mSession;
    }

    /**
     * Same flow as signIn, but ExternalAuthenticationHandler also records whether the server
     * created a new account for this sign-in.
     */
    public static Session signInExt(Context pContext, ExternalSessionCredentials pSessionCredentials) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("users/sign_in_ext");

        final HttpRequest request = builder.build();
        request.setHandler(new ExternalAuthenticationHandler());
        request.mContent = pSessionCredentials.serialize();
        HttpExecutor.getInstance().execute(request);
        setCookie(pContext, request);

        return ((ExternalAuthenticationHandler) request.getHandler()).mSession;
    }

    /**
     * Log out current user session on the server
     *
     * @param pLock name used to lock the session while signing out
     */
    public static void signOut(String pLock) {
        // When lockSession returns false, no request is sent and the method returns silently.
        // Request errors are reported and swallowed, and once the lock is taken it is released in
        // every case, so callers never see an exception from here.
        SessionController sessionController = SessionController.getInstance();

        try {
            // WARNING: lock this call with the lock parameter
            // so we are sure that we are the only one, and that
            // no-one else is keeping the session locked, preventing
            // the sign out to finish
            if(sessionController.lockSession(pLock)) {
                try {
                    Session session = sessionController.get();

                    HttpRequest.Builder builder = HttpRequest.Builder.newUri();
                    // Attaching the current session lets the DELETE identify which session the
                    // server should end.
                    builder.mSession = session;
                    builder.mMethod = HttpRequest.Method.DELETE;
                    builder.append("users/sign_out");
                    final HttpRequest request = builder.build();

                    HttpExecutor.getInstance().execute(request);
                }
                catch (Exception exception) {
                    CareDroidBugReport.report("Sign out request failed. Did we already sign the user out?", exception);
                }
                finally {
                    sessionController.unlockSession();
                }
            }
        }
        catch (Exception exception) {
            CareDroidBugReport.report("Failed to lockSession()", exception);
        }
    }

    /**
     * Sign up with the given data
     *
     * @param pContext used to request api
     * @param pSessionCredentials object containing relevant data used to create a user
     * @return User Session if everything went fine
     * @throws Exception when failed
     */
    public static Session signUp(Context pContext, SessionCreationCredentials pSessionCredentials) throws Exception {
        // Custom serializers for the nested sign up models
        GsonBuilder builder = new GsonBuilder();
        // The gson built here serializes only the nested Contact, Dossier and CareGiverSettings
        // models; the surrounding body is assembled by hand as JsonObject instances.
        builder.registerTypeAdapter(Contact.class, new ContactSerializer(true, true, false));
        builder.registerTypeAdapter(Dossier.class, new DossierSerializer(true));
        builder.registerTypeAdapter(CareGiverSettings.class, new CareGiverSettingsSerializer(true, true));
        Gson gson = builder.create();

        // Special case for sign up
        JsonObject root = new JsonObject();
        JsonObject body = new JsonObject();
        body.addProperty("device", pSessionCredentials.getDevice());
        body.addProperty("email", pSessionCredentials.getEmail());
        // Sends the device's current zone id, for example "Europe/Paris", not an offset.
        body.addProperty("time_zone", TimeZone.getDefault().getID());
        body.addProperty("password", pSessionCredentials.getPassword());
        body.addProperty("appsflyer_application_id", pSessionCredentials.getApplicationId());
        body.addProperty("appsflyer_device_id", pSessionCredentials.getAppsFlyerId());
        body.addProperty("appsflyer_advertising_id", pSessionCredentials.getAdvertisingId());

        ReferralController referralController = ReferralController.getInstance();
        // Each attribution field is added only when non-empty, so missing values leave the key out
        // instead of sending an empty string.
        if (!TextUtils.isEmpty(referralController.getCohort())) {
            body.addProperty("cohort", referralController.getCohort());
        }
        if (!TextUtils.isEmpty(referralController.getReferral())) {
            body.addProperty("referral", referralController.getReferral());
        }
        if (!TextUtils.isEmpty(referralController.getSource())) {
            body.addProperty("source", referralController.getSource());
        }
        if (!TextUtils.isEmpty(referralController.getMedium())) {
            body.addProperty("medium", referralController.getMedium());
        }
        if (!TextUtils.isEmpty(referralController.getCampaign())) {
            body.addProperty("campaign", referralController.getCampaign());
        }

        // User data
        Person person = pSessionCredentials.getUser();
        // The user's entry carries contact and dossier only; caregiver settings are sent for the
        // beloved alone.
        if (person != null) {
            JsonObject user = new JsonObject();
            user.add("contact_attributes", gson.toJsonTree(person.getContact()));
            user.add("dossier_attributes", gson.toJsonTree(person.getDossier()));
            body.add("myself", user);
        }

        // Beloved data
        Person beloved = pSessionCredentials.getBeloved();
        if(beloved != null) {
            // beloveds is always an array, here holding exactly one element for the single
            // beloved.
            JsonArray belovedArray = new JsonArray();
            JsonObject belovedJson = new JsonObject();
            belovedJson.add("contact_attributes", gson.toJsonTree(beloved.getContact()));
            belovedJson.add("dossier_attributes", gson.toJsonTree(beloved.getDossier()));
            belovedJson.add("caregiver_settings_attributes", gson.toJsonTree(beloved.getCareGiverSettings()));
            belovedArray.add(belovedJson);
            body.add("beloveds", belovedArray);
        }

        // Resulting payload: {"caregiver_signup": {...}, "tracking_code": ...}, with the tracking
        // code beside the sign-up body rather than inside it.
        root.add("caregiver_signup", body);
        root.addProperty("tracking_code", pSessionCredentials.getTrackingId());

        // Build request and execute
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mMethod = HttpRequest.Method.POST;
        requestBuilder.append("users/sign_up");

        final HttpRequest request = requestBuilder.build();
        // The sign-up response is parsed by the same handler as sign-in, so the returned Session
        // has the same shape.
        request.setHandler(new SessionHandler());
        request.mContent = root.toString();
        HttpExecutor.getInstance().execute(request);
        setCookie(pContext, request);

        return ((SessionHandler) request.getHandler()).mSession;
    }

    /**
     * Submit a password for the current session user
     *
     * @param pPassword password we want to set
     * @throws Exception when failed
     */
    public static boolean submitPassword(String pPassword) throws Exception {
        // Returns true only when the lock was taken and the request completed. It returns false
        // when lockSession returns false or throws IllegalStateException; any other exception,
        // including a failed request, propagates after the lock is released. The parsed session is
        // not returned.
        SessionController sessionController = SessionController.getInstance();
        boolean returnValue = false;
        try {
            // Lock the session while the password is submitted
            if(sessionController.lockSession("SessionApiSubmitPassword")) {
                try {
                    Session mSession = sessionController.get();

                    HttpRequest.Builder builder = HttpRequest.Builder.newUri();
                    builder.mSession = mSession;
                    builder.mMethod = HttpRequest.Method.PUT;
                    builder.append("users/passwords");

                    final HttpRequest request = builder.build();

                    // Submit password
                    JsonObject json = new JsonObject();
                    json.addProperty("password", pPassword);

                    request.setHandler(new SessionHandler());
                    request.mContent = json.toString();

                    HttpExecutor.getInstance().execute(request);

                    // Reached only when execute returned without throwing, so a failed submission
                    // leaves the voucher flag unchanged.
                    SettingsController.getInstance().setUsedAccountVoucher(false);
                    returnValue = true;
                }
                finally {
                    sessionController.unlockSession();
                }
            }
        } catch (IllegalStateException exception) {
            CareDroidBugReport.report("Failed to lockSession()", exception);
        }
        return returnValue;
    }

    /**
     * Clear session credentials and session informations
     *
     * @param pContext used to query the database
     * @param pLock to send to signout call
     */
    public static void unauthenticate(Context pContext, String pLock) {
        // The order matters: signOut runs before the session is deleted because it reads the
        // session from SessionController, and the external source is read before delete so it is
        // still available for the Google sign-out at the end. A logout already in progress makes
        // this call do nothing.
        synchronized(sLock) {
            try {
                // Skip if a logout is already running
                if(!SessionController.getInstance().mIsLoggingOut) {
                    // Paired with logoutFinished on success or logoutFailed in the catch, so
                    // observers always see the logout end one way or the other.
                    SessionController.getInstance().logoutStarted();

                    // Clear persisted view models
                    PersistentViewModelProvider.clear();

                    // Clear managed shared preferences before the database
                    ManagedSharedPreferences.clearAll();

                    // Sign out server side
                    signOut(pLock);

                    // Delete database
                    deleteDatabaseDependencies(pContext);

                    // Invalidate session and clear UI
                    String externalSource = SessionController.getInstance().getExternalSource();
                    SessionController.getInstance().delete();

                    // Synchronize the cookie manager and remove cookies to avoid wrong session to be used
                    CookieSyncManager.createInstance(pContext);
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();

                    // Clear preferences
                    SettingsController.getInstance().clearPrefs();
                    ReferralController.getInstance().clearSessionValues();

                    // Clear any web flow state we have cached for any users etc
                    WebFlowViewController.getInstance().resetState();

                    // Clear gcm storage
                    SharedPreferences gcmSharedPreferences = pContext.getSharedPreferences("com.evvinex.caredroid.carecore.prefsgcm", Context.MODE_PRIVATE);
                    // commit writes synchronously, unlike apply, so the cleared values reach disk
                    // before the sleep that follows.
                    gcmSharedPreferences.edit().clear().commit();

                    // Sleep two seconds so everything gets flushed properly
                    PlatformUtils.sleepQuietly(2000);

                    // Reset the theme
                    CareDroidTheme.getInstance().reset();

                    // Reset Jalvibex
                    Jalvibex.clearAllAttributes();
                    // Jalvibex attributes and email are cleared so later reports do not carry the
                    // previous user's identity.
                    Jalvibex.setEmail(null);

                    // invalidate any Oauth related tokens with login service
                    invalidateExternalAuthToken(pContext, externalSource);

                    // Reached only when every earlier step returned normally; any exception jumps
                    // to the catch and skips the remaining steps. signOut and
                    // deleteDatabaseDependencies swallow their own failures, so they never route
                    // here.
                    SessionController.getInstance().logoutFinished();
                }
            }
            catch(Exception exception){
                // The original exception is wrapped before being handed to SessionController and
                // is also reported.
                SessionController.getInstance().logoutFailed(new CareDroidException(exception));
                CareDroidBugReport.report("Failed to fully complete unauthentication process. DANGER, potential clean up may have been missed", exception);
            }
        }
    }

    // ///////////////////////////////////////////
    // Handlers
    // ///////////////////////////////////////////

    /**
     * Handle parsing of json response when signing in
     */
    public static class SessionHandler extends BaseJsonHandler {

        /**
         * Filled by parse and read by signIn, signUp and signInExt after execute returns.
         */
        @SuppressWarnings("hiding")
        public Session mSession;

        public SessionHandler() { /* Do nothing */ }

        /**
         * Deserializes the whole response body as one Session using the cache Gson factory.
         * Malformed JSON becomes a HandlerException tied to the request, and the reader is closed
         * in every case.
         */
        @Override
        public void parse(Context pContext, HttpRequest pRequest, HttpResponse pResponse, Content pContent) throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
            Reader reader = pResponse.mReader;
            try {
                mSession = GsonFactory.getCacheFactory().fromJson(reader, Session.class);
            }
            catch (JsonParseException e) {
                throw new HandlerException(pRequest, "Failed to parse: SessionHandler", e);
            }
            finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Handle differentiating between a new sign_in_ext with a legacy login
     */
    public static class ExternalAuthenticationHandler extends SessionHandler {

        public ExternalAuthenticationHandler() { /* Do nothing */ }

        @Override
        public void parse(Context pContext, HttpRequest pRequest, HttpResponse pResponse, Content pContent) throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
            super.parse(pContext, pRequest, pResponse, pContent);

            // HTTP 201 Created marks a newly created account, while any other success code, such
            // as 200, means an existing one. super.parse runs first so that mSession is set before
            // the flag is applied to it and to the settings.
            boolean isNewUser = pResponse.mHttpCode == HttpURLConnection.HTTP_CREATED;
            mSession.setNewUser(isNewUser);
            SettingsController.getInstance().setSignInExtAccountCreated(isNewUser);
        }

    }
}
