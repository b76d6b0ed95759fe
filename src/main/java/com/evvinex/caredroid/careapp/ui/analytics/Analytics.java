/*
 * Wraps the Mixpanel SDK in one process-wide instance that records events, super properties and
 * people properties, and forwards a set of fixed conversion events to AppsFlyerController.
 * createInstance builds the instance. With a token, the constructor adds it as a login/logout and
 * referral listener, restores a tracking id into preferences, identifies that id with Mixpanel and
 * registers app, session and referral properties. onActivityStart and onActivityStop keep a count
 * of started activities: the first start opens an analytics session and may report the previous
 * one, and the last stop records when the app was left. Events and people-property updates are
 * dropped unless a tracking id is stored. Event.Builder and Properties chain together to fill one
 * titled JSONObject, which ends in trackEvent(Event).
 */
package com.evvinex.caredroid.careapp.ui.analytics;

import app.util.SharedHelpers;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.controller.AppsFlyerController;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.mixpanel.android.mpmetrics.InAppNotification;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Implements both callback interfaces so the constructor can add this object to the
 * SessionController and ReferralController listener lists. Login, logout and referral changes then
 * re-sync the Mixpanel identity and properties.
 */
public class Analytics implements SessionController.Callback, ReferralController.Callback {
    public static final String TAG = Analytics.class.getSimpleName();
    /**
     * Namespace passed to Authorities.createKeyConst, so every preference key below is built from
     * it.
     */
    public static final String KEY = "CZAnalytics";
    /**
     * mPrefs uses this file for timing values, the tracking id and launch flags.
     */
    public static final String PREFS_NAME = "com.evvinex.caredroid.carecore.prefs.analytics_prefs";
    /**
     * Separate file that holds only the once-keys written by trackEventOnce.
     */
    public static final String PREFS_VALUES_NAME = "com.evvinex.caredroid.carecore.prefs.analytics_values_prefs";

    /**
     * An absent value reads as true in isFirstAppLaunch, so a fresh install counts as a first
     * launch until the flag is written as false.
     */
    public static final String PREFS_KEY_VERY_FIRST_START = Authorities.createKeyConst(KEY, "veryFirstActivityStart");
    /**
     * Written by trackFirstAppLaunch only for a visitor. On a later login, its presence marks the
     * old profile "Abandoned", and then it is removed.
     */
    public static final String PREFS_KEY_FIRST_LAUNCH_TRACKING_CODE = Authorities.createKeyConst(KEY, "firstLaunchTrackingCode");
    /**
     * Read by startAnalyticsSession to measure the gap since the app was last left. Written by
     * stopAnalyticsSession and removed on logout.
     */
    public static final String PREFS_KEY_LAST_ACTIVITY_STOP = Authorities.createKeyConst(KEY, "lastActivityStop");
    /**
     * Start of the current analytics session. Its distance to the last stop time gives the
     * reported session length.
     */
    public static final String PREFS_KEY_LAST_ACTIVITY_START = Authorities.createKeyConst(KEY, "lastActivityStart");
    public static final String PREFS_KEY_TRACKING_CODE = Authorities.createKeyConst(KEY, "trackingCode");
    /**
     * Time an in-app notification was last shown, compared against the snooze interval in
     * showNotification.
     */
    public static final String PREFS_KEY_LAST_INAPP_NOTIFICATION_SHOWN = Authorities.createKeyConst(KEY, "lastInappNotificationShown");

    public final Context mContext;
    /**
     * Guards the activity counter and the session flag, and serialises the Mixpanel calls made
     * inside synchronized blocks. Java monitors are reentrant, so trackEvent(Event) can call
     * trackEvent(String, JSONObject) while it already holds this lock.
     */
    public final Object mLock = new Object();
    public final String mAppName;
    public final SharedPreferences mPrefs;
    public final SharedPreferences mValuesPrefs;
    /**
     * Stays null when the constructor receives an empty token. The null checks in the people and
     * flush methods cover that case.
     */
    public MixpanelAPI mMixPanelApi;
    /**
     * Number of activities started and not yet stopped. The analytics session ends when this
     * returns to 0.
     */
    public int mSessionCounter;
    /**
     * True between startAnalyticsSession and stopAnalyticsSession, so a second activity starting
     * does not open another session.
     */
    public boolean mAnalyticsSessionActive;
    /**
     * Set once by createInstance and returned by getInstance.
     */
    public static Analytics sWrapperInstance;
    /**
     * Session source values are pushed to Mixpanel only by registerSessionSuperProperties. Setting
     * them alone does not change the properties of later events.
     */
    public String mSessionSource;
    public String mSessionModuleSource;
    public String mSessionReferrer;

    /**
     * Order matters: resolveTrackingCode must run before identify, restoreReferralProperties and
     * setSuperAndPeopleProperties, because those read the stored tracking id to decide whether to
     * send anything.
     */
    public Analytics(Context context, String mixPanelToken, String appName) {
        mContext = context;
        mAppName = appName;
        mSessionCounter = 0;
        mAnalyticsSessionActive = false;

        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mValuesPrefs = mContext.getSharedPreferences(PREFS_VALUES_NAME, Context.MODE_PRIVATE);

        // Every session starts with source "Icon" and no referrer until another caller changes
        // them.
        setSessionSource("Icon");
        setSessionReferrer(null);

        // Without a Mixpanel token nothing is tracked
        if (!TextUtils.isEmpty(mixPanelToken)) {
            mMixPanelApi = MixpanelAPI.getInstance(mContext, mixPanelToken);
            // Listeners are added only when a token was given, so login, logout and referral
            // callbacks never reach an instance without Mixpanel.
            SessionController.getInstance().mSessionCallbacks.add(this);
            ReferralController.getInstance().mReferralCallback.add(this);

            // Restore saved tracking code
            resolveTrackingCode();

            // Identify the person for the session
            identify();

            // Set client ID on other SDKs
            setClientIdForOtherSdks();

            // Start with referral/campaign properties
            restoreReferralProperties();

            // Register app info super properties
            setSuperAndPeopleProperties();

            // Start first session time if no
            // session start preference was saved
            if (!mPrefs.contains(PREFS_KEY_LAST_ACTIVITY_START)) {
                // Seeds a start time on the very first run, so the first reported session length
                // has a base.
                updatePreferences(mPrefs.edit()
                        .putLong(PREFS_KEY_LAST_ACTIVITY_START, System.currentTimeMillis()));
            }
        }

        // A user who is already logged in is not on a first app launch
        if (SessionController.getInstance().isSessionActive() && isFirstAppLaunch()) {
            setIsFirstAppLaunch(false);
        }
    }

    /**
     * Stores the id that gates all tracking and attaches it to crash reports. When the AppsFlyer
     * SDK is enabled, it also becomes the AppsFlyer customer user id. Because SharedPreferences
     * treats putString with null as a removal, passing null turns shouldTrackInProduction off.
     */
    public void setLocalTrackingId(String trackingId) {
        String.format("setLocalTrackingId(%s)", trackingId);
        CareDroidBugReport.addCrashExtraData("analytics_id", trackingId);
        if (AppsFlyerController.INSTANCE.isSdkEnabled()) {
            AppsFlyerLib.getInstance().setCustomerUserId(trackingId);
        }
        // updatePreferences commits synchronously, so getLocalTrackingId sees the new id as soon
        // as this returns.
        updatePreferences(mPrefs.edit().putString(PREFS_KEY_TRACKING_CODE, trackingId));
    }

    public String getLocalTrackingId() {
        return mPrefs.getString(PREFS_KEY_TRACKING_CODE, null);
    }

    /**
     * Gate for tracking: both a missing id and an empty string return false.
     */
    private boolean shouldTrackInProduction() {
        return !TextUtils.isEmpty(getLocalTrackingId());
    }

    // Singleton
    public static void createInstance(Context context, String mixPanelToken, String appName) {
        if (sWrapperInstance == null) {
            sWrapperInstance = new Analytics(context.getApplicationContext(), mixPanelToken, appName);
        }
    }

    /**
     * Turns a random UUID into 32 hex characters by dropping its four hyphens, for example a
     * 36-character UUID string becomes a 32-character id.
     */
    public static String createTrackingId() {
        String trackingId = UUID.randomUUID().toString();
        trackingId = trackingId.replace("-", "");
        return trackingId;
    }

    /**
     * Throws until createInstance has run, so callers must not reach analytics before that point.
     */
    public static Analytics getInstance() {
        if (sWrapperInstance == null) {
            throw new IllegalStateException("Analytics instance invalid");
        }

        return sWrapperInstance;
    }

    public static Event.Builder builder() {
        return new Event.Builder();
    }

    @SuppressLint("CommitPrefEdits")
    private void startAnalyticsSession() {
        synchronized (mLock) {
            // Start session
            mAnalyticsSessionActive = true;

            // With no stop saved (first run, or after logout removes it), the default is now. The
            // gap is then about 0, and no previous session is reported.
            long lastActivityStop = mPrefs.getLong(PREFS_KEY_LAST_ACTIVITY_STOP, System.currentTimeMillis());
            long now = System.currentTimeMillis();
            long gap = now - lastActivityStop;
            // Without a saved start, the stop time is used, which gives a length of 0.
            long lastInstant = mPrefs.getLong(PREFS_KEY_LAST_ACTIVITY_START, lastActivityStop);
            // Math.abs keeps the length non-negative when the saved start is later than the saved
            // stop, as happens after logout resets the start time.
            long lengthLastInSeconds = Math.abs(lastActivityStop - lastInstant) / 1000;

            // Start log
            String startStr = new Date(lastInstant).toString();
            String stopStr = new Date(lastActivityStop).toString();
            String nowStr = new Date(now).toString();
            long gapMinutes = (gap / 1000) / 60;
            long gapSeconds = (gap / 1000) % 60;
            long lastMinutes = lengthLastInSeconds / 60;
            long lastSeconds = lengthLastInSeconds % 60;

            // if gap < 15 minutes, consider the last session not closed yet
            if (gap >= 900000L) {
                // report the length of the previous session
                JSONObject startProps = new JSONObject();
                try {
                    startProps.put("Session length", lengthLastInSeconds);
                } catch (JSONException e) {
                }
                long minutes = lengthLastInSeconds / 60;
                long seconds = lengthLastInSeconds % 60;

                // Only logged-in users get the Session event, the "Session count" increment and
                // the AppsFlyer session event. Visitors still get the start time reset below.
                if (SessionController.getInstance().isSessionActive()) {
                    trackEvent("Session", startProps);
                    incrementProperty("Session count", 1);
                    trackSessionExternal();
                }

                // Save new app start time
                updatePreferences(mPrefs.edit()
                        .putLong(PREFS_KEY_LAST_ACTIVITY_START, System.currentTimeMillis()));
            }

            // Covers a short gap when no start was ever saved. After the long-gap branch, the key
            // already exists and this does nothing.
            if (!mPrefs.contains(PREFS_KEY_LAST_ACTIVITY_START)) {
                updatePreferences(mPrefs.edit()
                        .putLong(PREFS_KEY_LAST_ACTIVITY_START, System.currentTimeMillis()));
            }
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void stopAnalyticsSession() {
        synchronized (mLock) {
            // stop session
            mAnalyticsSessionActive = false;

            updatePreferences(mPrefs.edit()
                    .putLong(PREFS_KEY_LAST_ACTIVITY_STOP, System.currentTimeMillis()));

            if (shouldTrackInProduction()) {
                setPeopleProperty("Last used app at",
                        DateUtils.getTimestampFromMillis(System.currentTimeMillis()));
            }
        }
    }

    /**
     * The flag, not the counter, decides whether a session opens. This way a start that arrives
     * while the session is still open only increases the count.
     */
    public void onActivityStart() {
        synchronized (mLock) {
            if (!mAnalyticsSessionActive) {
                // Start session
                startAnalyticsSession();
            }
            mSessionCounter++;
        }
    }

    /**
     * When the last started activity stops, the session closes. The source goes back to "Icon",
     * the module source is cleared, and the session super properties are re-registered, so later
     * events carry those defaults.
     */
    public void onActivityStop() {
        synchronized (mLock) {
            // if there are no more activities in the stack,
            // close analytics session
            mSessionCounter--;
            if (mSessionCounter == 0 && mAnalyticsSessionActive) {
                // Stop session
                stopAnalyticsSession();
                setSessionSource("Icon");
                resetSessionModuleSource();
                registerSessionSuperProperties();
            }
        }
    }

    // People
    public void setPeopleProperty(String name, Object value) {
        synchronized (mLock) {
            if (mMixPanelApi != null && shouldTrackInProduction()) {
                mMixPanelApi.getPeople().set(name, value);
            }
        }
    }

    /**
     * Builds a one-key JSONObject through the static put, so a failed put yields an empty object
     * rather than an exception.
     */
    private JSONObject createProperty(String name, Object value) {
        return put(null, name, value);
    }

    /**
     * Super properties are attached by Mixpanel to every later tracked event on this device.
     */
    public void registerSuperProperty(String name, Object value) {
        if (shouldTrackInProduction()) {
            mMixPanelApi.registerSuperProperties(createProperty(name, value));
        }
    }

    public void unregisterSuperProperty(String name) {
        mMixPanelApi.unregisterSuperProperty(name);
    }

    /**
     * Mixpanel's setOnce writes only the keys not already present on the profile, so earlier
     * values win.
     */
    public void setPeoplePropertiesOnce(Map<String, Object> properties) {
        synchronized (mLock) {
            if (mMixPanelApi != null && shouldTrackInProduction()) {
                mMixPanelApi.getPeople().setOnceMap(properties);
            }
        }
    }

    public void unsetPeopleProperty(String name) {
        synchronized (mLock) {
            if (mMixPanelApi != null && shouldTrackInProduction()) {
                mMixPanelApi.getPeople().unset(name);
            }
        }
    }

    /**
     * Wraps the single value in a JSONArray, because Mixpanel's union takes a list and adds only
     * the entries the list property does not already hold.
     */
    public void unionProperty(String name, Object value) {
        synchronized (mLock) {
            if (mMixPanelApi != null && shouldTrackInProduction()) {
                JSONArray values = new JSONArray();
                values.put(value);
                mMixPanelApi.getPeople().union(name, values);
            }
        }
    }

    public void incrementProperty(String name, double increment) {
        synchronized (mLock) {
            if (mMixPanelApi != null && shouldTrackInProduction()) {
                mMixPanelApi.getPeople().increment(name, increment);
            }
        }
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, null);
    }

    /**
     * Both overloads lead here. The tracking id gate is checked under the lock before any
     * properties are built.
     */
    public void trackEvent(String eventName, JSONObject properties) {
        synchronized (mLock) {
            if (!shouldTrackInProduction()) {
                return;
            }

            // Writes into the caller's object, so a JSONObject reused across calls carries the
            // latest timestamp. When properties is null, a fresh object is created.
            properties = put(properties, "Event timestamp", System.currentTimeMillis());

            if (properties != null) {
                String props = " --> " + GsonFactory.prettyPrint(properties);
            }
            mMixPanelApi.track(eventName, properties);
        }
    }

    /**
     * A non-empty once-key sends the event through trackEventOnce, so it is sent at most once per
     * key. Otherwise it goes out like any other event.
     */
    public void trackEvent(Event event) {
        synchronized (mLock) {
            if (!shouldTrackInProduction()) {
                return;
            }

            String title = event.mTitle;
            JSONObject properties = event.mProperties;

            if (!TextUtils.isEmpty(event.mTrackOnceKey)) {
                trackEventOnce(event.mTrackOnceKey, title, properties);
            } else {
                trackEvent(title, properties);
            }
        }
    }

    public static JSONObject put(String key, Object value) {
        return put(null, key, value);
    }

    /**
     * Never throws. When JSONObject.put fails (for example a NaN double), the trace is printed and
     * the object comes back without that key. A null value removes the key, per org.json
     * behaviour.
     */
    public static JSONObject put(JSONObject properties, final String key, final Object value) {
        if (properties == null) {
            properties = new JSONObject();
        }

        try {
            properties.put(key, value);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return properties;
    }

    public void trackModuleEvent(String name, String type) {
        trackModuleEvent(name, type, null);
    }

    public void trackModuleViewed(String type, boolean isAllIndex) {
        trackModuleViewed(type, isAllIndex, null);
    }

    /**
     * Sends "Index viewed" with "Type" and "All beloveds" added to the given or a new object.
     */
    public void trackModuleViewed(final String type, final boolean beloved, JSONObject properties) {
        if (properties == null) {
            properties = new JSONObject();
        }
        put(properties, "Type", type);
        put(properties, "All beloveds", beloved);
        trackEvent("Index viewed", properties);
    }

    /**
     * Adds "Type" to the given or a new object and sends it under the given event name.
     */
    public void trackModuleEvent(String eventName, String type, JSONObject properties) {
        if (properties == null) {
            properties = new JSONObject();
        }

        put(properties, "Type", type);
        trackEvent(eventName, properties);
    }

    /**
     * Sends "Item initialized" with action, source and view, plus "Type" added by
     * trackModuleEvent. A failure is logged, not thrown.
     */
    public void trackItemInitialized(final String type, final String action, String source, String view) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Action", action);
            properties.put("Source", source);
            properties.put("View", view);
            trackModuleEvent("Item initialized", type, properties);
        } catch (Exception we) {
            Log.e(TAG, we.toString());
        }
    }

    /**
     * Holds a title, a JSONObject of properties and an optional once-key. Its private constructor
     * means only Builder creates one.
     */
    public static class Event {
        public final JSONObject mProperties;
        public String mTitle = null;
        public String mTrackOnceKey = null;

        private Event(JSONObject properties) {
            mProperties = properties;
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Goes through the singleton, so getInstance throws if analytics was never created.
         */
        public void track() {
            Analytics.getInstance().trackEvent(this);
        }

        public static class Builder {
            /**
             * Each builder owns one Event. Every title method overwrites the same title, so the
             * last one called wins. The returned Properties writes into this same JSONObject, and
             * build returns this same Event each time.
             */
            public Event mEvent = new Event(new JSONObject());

            public Event build() {
                // A title method must be called before build, or the call fails here.
                if (TextUtils.isEmpty(mEvent.mTitle))
                    throw new IllegalStateException("Event must have a title set");

                return mEvent;
            }

            public Properties debug() {
                mEvent.mTitle = "Debug";
                return new Properties(this);
            }

            public Properties error() {
                mEvent.mTitle = "Error";
                return new Properties(this);
            }

            public Properties event(String title) {
                mEvent.mTitle = title;
                return new Properties(this);
            }

            /**
             * Also sets "Name", so only the extra properties need adding.
             */
            public Properties featureUsed(String name) {
                mEvent.mTitle = "Feature used";
                return new Properties(this).name(name);
            }

            public Properties indexViewed() {
                mEvent.mTitle = "Index viewed";
                return new Properties(this);
            }

            /**
             * The item and menu title methods store their argument under "Type".
             */
            public Properties itemAdded(String view) {
                mEvent.mTitle = "Item added";
                return new Properties(this).type(view);
            }

            public Properties itemEdited(String view) {
                mEvent.mTitle = "Item edited";
                return new Properties(this).type(view);
            }

            public Properties itemRemoved(String view) {
                mEvent.mTitle = "Item removed";
                return new Properties(this).type(view);
            }

            public Properties itemViewed(String view) {
                mEvent.mTitle = "Item viewed";
                return new Properties(this).type(view);
            }

            public Properties menuViewed(String view) {
                mEvent.mTitle = "Menu viewed";
                return new Properties(this).type(view);
            }

            public Properties offerInteration() {
                mEvent.mTitle = "Offer interaction";
                return new Properties(this);
            }

            public Properties onboarding() {
                mEvent.mTitle = "Onboarding";
                return new Properties(this);
            }

            public Properties onboardingAction() {
                mEvent.mTitle = "Onboarding action";
                return new Properties(this);
            }

            public Properties phoneCall() {
                mEvent.mTitle = "Phone call";
                return new Properties(this);
            }

            public Properties screenInteraction() {
                mEvent.mTitle = "Screen interaction";
                return new Properties(this);
            }

            public Properties sharedItem() {
                mEvent.mTitle = "Shared item";
                return new Properties(this);
            }

            public Properties signIn() {
                mEvent.mTitle = "Sign in";
                return new Properties(this);
            }

            /**
             * Returns the Builder rather than Properties, so it has to be called before a title
             * method in a chain. trackEventOnce combines the key with the title.
             */
            public Builder trackOnce(String lastActionName) {
                mEvent.mTrackOnceKey = lastActionName;
                return this;
            }

            public Properties trace() {
                mEvent.mTitle = "Trace";
                return new Properties(this);
            }

            /**
             * The two widget titles return WidgetProperties, so widget-specific setters stay
             * chainable.
             */
            public Properties.WidgetProperties widgetTapped() {
                mEvent.mTitle = "Widget tapped";
                return new Properties.WidgetProperties(this);
            }

            public Properties.WidgetProperties widgetViewed() {
                mEvent.mTitle = "Widget viewed";
                return new Properties.WidgetProperties(this);
            }
        }
    }

    /**
     * Every trackFeature overload sends "Feature used" with "Name", plus "Action" and "Type" where
     * they are given.
     */
    public void trackFeature(String name) {
        JSONObject properties = new JSONObject();
        put(properties, "Name", name);
        trackEvent("Feature used", properties);
    }

    public void trackFeature(String name, String action) {
        JSONObject properties = new JSONObject();
        put(properties, "Name", name);
        put(properties, "Action", action);
        trackEvent("Feature used", properties);
    }

    /**
     * Adds to the caller's data object in place instead of copying it.
     */
    public void trackFeature(String name, String action, JSONObject data) {
        JSONObject properties = data == null ? new JSONObject() : data;
        put(properties, "Name", name);
        put(properties, "Action", action);
        trackEvent("Feature used", properties);
    }

    public void trackFeatureWithType(String name, String action, String type) {
        JSONObject properties = new JSONObject();
        put(properties, "Name", name);
        put(properties, "Action", action);
        put(properties, "Type", type);
        trackEvent("Feature used", properties);
    }

    /**
     * The flag is cleared before anything else, so the event goes out at most once while the
     * preference persists. Only a visitor's launch is reported, and their tracking id is saved as
     * the first-launch code for onSessionLoginFinished.
     */
    public void trackFirstAppLaunch() {
        if (isFirstAppLaunch()) {
            setIsFirstAppLaunch(false);

            if (!SessionController.getInstance().isSessionActive()) {
                updatePreferences(mPrefs.edit()
                        .putString(PREFS_KEY_FIRST_LAUNCH_TRACKING_CODE, getLocalTrackingId()));

                // Track install source for users who aren't logged-in
                Properties properties = Event.builder().event("First-time launch");

                try {
                    // Example: installed 90,500 ms ago gives 1 minute and 90 seconds, because
                    // TimeUnit.convert truncates toward zero.
                    long firstInstallTime = PlatformUtils.getFirstInstallTime(
                            mContext);
                    long minutesSinceInstall = TimeUnit.MINUTES.convert(
                            System.currentTimeMillis() - firstInstallTime, TimeUnit.MILLISECONDS);
                    long secondsSinceInstall = TimeUnit.SECONDS.convert(
                            System.currentTimeMillis() - firstInstallTime, TimeUnit.MILLISECONDS);
                    properties.customProperty("Time since install", minutesSinceInstall);
                    properties.customProperty("Time since install in seconds", secondsSinceInstall);
                } catch (Exception e) {
                    // A failure to read the install time is reported, but the event is still sent
                    // without those properties.
                    CareDroidBugReport.report("Failed to set time since install", e);
                }

                // Built with a title from event(...), so build does not throw here.
                trackEvent(properties.build());
            }
        }
    }

    public void trackAppLaunchTime(long launchTime) {
    }

    public boolean isFirstAppLaunch() {
        return mPrefs.getBoolean(PREFS_KEY_VERY_FIRST_START, true);
    }

    private void setIsFirstAppLaunch(boolean verydFirstStart) {
        updatePreferences(mPrefs.edit()
                .putBoolean(PREFS_KEY_VERY_FIRST_START, verydFirstStart));
    }

    /**
     * Tracks only when the stored signed-up-with version is at least signUpVersion. A missing
     * value reads as 0, so a positive signUpVersion is then never reached. The once-key is built
     * from the action, a colon and the person id, so each person gets each action once.
     */
    public void trackOnboarding(String action, int signUpVersion) {
        int signedUpWithVersion = ApplicationController.getInstance().mPrefs.getInt(
                ApplicationController.KEY_APP_INFOS_SIGNED_UP_WITH_VERSION, 0);

        if (signedUpWithVersion >= signUpVersion) {
            JSONObject properties = new JSONObject();
            put(properties, "Name", "Onboarding");
            put(properties, "Action", action);

            StringBuilder builder = SharedHelpers.newBuilderTwo(action, ":")
                    .append(SessionController.getInstance().getPersonId());

            trackEventOnce(builder.toString(), "Feature used", properties);
        }
    }

    /**
     * The once-key is built from the event name, a dot and uniqueKey, and stored in mValuesPrefs.
     * Its presence blocks repeats across restarts. apply writes in the background, unlike the
     * commit in updatePreferences.
     */
    public void trackEventOnce(String uniqueKey, String eventName, JSONObject properties) {
        String key = SharedHelpers.concatThreeStrings(eventName, ".", uniqueKey);

        if (!mValuesPrefs.contains(key)) {
            mValuesPrefs.edit().putBoolean(key, true).apply();
            trackEvent(eventName, properties);
        }
    }

    /**
     * The experiment value goes both to every later event, as a super property, and to the
     * person's profile. A JSONException skips both.
     */
    public void registerPharmacyPartnerBrandingTweak(String value) {
        if (shouldTrackInProduction()) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("Test: Pharmacy Partner Branding", value);
                mMixPanelApi.registerSuperProperties(jo);
                mMixPanelApi.getPeople().set(jo);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Removes the same key from super properties and from the profile.
     */
    public void unregisterPharmacyPartnerBrandingTweak() {
        if (shouldTrackInProduction()) {
            mMixPanelApi.unregisterSuperProperty("Test: Pharmacy Partner Branding");
            mMixPanelApi.getPeople().unset("Test: Pharmacy Partner Branding");
        }
    }

    public void registerPharmacyExperiment(String value) {
        if (shouldTrackInProduction()) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("Test: Pharmacy", value);
                mMixPanelApi.registerSuperProperties(jo);
                mMixPanelApi.getPeople().set(jo);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Resets the pharmacy experiment to "Default" instead of removing the key.
     */
    public void unregisterPharmacyTweak() {
        if (shouldTrackInProduction()) {
            registerPharmacyExperiment("Default");
        }
    }

    public void registerOnboardingFlowProperties(String value) {
        if (shouldTrackInProduction()) {
            try {
                JSONObject jo = new JSONObject();
                // A null or empty value is stored as "", so the key is always present after this
                // call.
                jo.put("Test: Onboarding", TextUtils.isEmpty(value) ? "" : value);
                mMixPanelApi.registerSuperProperties(jo);
                mMixPanelApi.getPeople().set(jo);
            } catch (JSONException e) {
            }
        }
    }

    public void unregisterOnboardingFlowProperties() {
        if (shouldTrackInProduction()) {
            mMixPanelApi.unregisterSuperProperty("Test: Onboarding");
            mMixPanelApi.getPeople().unset("Test: Onboarding");
        }
    }

    public void setSessionModuleSource(String sessionModuleSource) {
        mSessionModuleSource = sessionModuleSource;
    }

    public void resetSessionModuleSource() {
        setSessionModuleSource("");
    }

    public String getSessionModuleSource() {
        return mSessionModuleSource;
    }

    /**
     * The new value reaches events only once registerSessionSuperProperties runs again, for
     * example at the end of a session.
     */
    public void setSessionSource(String sessionSource) {
        mSessionSource = sessionSource;
    }

    public String getSessionSource() {
        return mSessionSource;
    }

    public void setSessionReferrer(String sessionReferrer) {
        mSessionReferrer = sessionReferrer;
    }

    public String getSessionReferrer() {
        return mSessionReferrer;
    }

    /**
     * Source and module source go through registerSuperProperty and so need a tracking id. The
     * referrer is written directly. An empty referrer is unregistered, so an old one is not
     * carried into the new session.
     */
    public void registerSessionSuperProperties() {
        if (mMixPanelApi == null) {
            return;
        }

        // Register the session source properties
        registerSuperProperty("Session Source", getSessionSource());
        registerSuperProperty("Session module source", getSessionModuleSource());

        if (TextUtils.isEmpty(getSessionReferrer())) {
            mMixPanelApi.unregisterSuperProperty("Session Referrer");
        } else {
            mMixPanelApi.registerSuperProperties(createProperty("Session Referrer", getSessionReferrer()));
        }
    }

    // Flush API
    public void flush() {
        synchronized (mLock) {
            if (mMixPanelApi != null) {
                mMixPanelApi.flush();
            }
        }
    }

    public MixpanelAPI getMixpanelApi() {
        return mMixPanelApi;
    }

    /**
     * Update beloved cohort for scoped updates.
     *
     * @param belovedId the beloved id to set the referral cohort for
     */
    public void enterScopeForBeloved(String belovedId) {
        synchronized (mLock) {
            updateBelovedCohort(belovedId);
        }
    }

    /**
     * Clear scope, reinitialize cohort for referrals.
     */
    public void clearScope() {
        synchronized (mLock) {
            updateBelovedCohort(BaseCachedModel.INVALID_SERVER_ID);
        }
    }

    /**
     * An empty cohort removes "Beloved cohort", so events after leaving a scope do not keep the
     * previous value.
     */
    private void updateBelovedCohort(String belovedId) {
        if (mMixPanelApi != null) {
            String cohort = ReferralController.getInstance()
                                              .getCohort(belovedId);

            if (TextUtils.isEmpty(cohort)) {
                mMixPanelApi.unregisterSuperProperty("Beloved cohort");
            } else {
                mMixPanelApi.registerSuperProperties(createProperty("Beloved cohort", cohort));
            }
        }
    }

    /**
     * commit blocks until the values are written, so a read right after sees them.
     */
    private void updatePreferences(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /**
     * Copies Mixpanel's current super properties into a new map. A key that fails to read is
     * reported and left out, and the others are kept.
     */
    public Map<String, Object> getSuperPropertiesMap() {
        Map<String, Object> result = new HashMap<>();

        JSONObject superProperties = mMixPanelApi.getSuperProperties();

        if (superProperties != null) {
            Iterator<String> it = superProperties.keys();

            while (it.hasNext()) {
                String key = it.next();
                try {
                    result.put(key, superProperties.get(key));
                } catch (JSONException e) {
                    CareDroidBugReport.report("Failed to add super property with key: " + key, e);
                }
            }
        }

        return result;
    }

    private void setClientIdForOtherSdks() {
        getLocalTrackingId();
    }

    /**
     * "Status" is "User" when logged in and "Visitor" otherwise. The person id becomes the
     * profile's last name only when logged in. People properties are sent only with a tracking id,
     * while super properties are registered either way. If an exception stops the try block early,
     * the keys put so far are still registered.
     */
    private void setSuperAndPeopleProperties() {
        SessionController sessionController = SessionController.getInstance();
        boolean isLoggedIn = sessionController.isSessionActive();
        String surname = isLoggedIn ? sessionController.getPersonId() : null;

        JSONObject superProperties = new JSONObject();
        try {
            if (isLoggedIn) {
                superProperties.put("Status", "User");
            } else {
                superProperties.put("Status", "Visitor");
            }

            superProperties.put("Version", "9.5.2.0");
            superProperties.put("App Name", mAppName);
            superProperties.put("Device Info", PlatformUtils.collectDeviceInfos());
            // The is_tablet resource decides between "Android Tablet" and "Android Phone".
            superProperties.put("Device", mContext.getResources().getBoolean(R.bool.is_tablet) ? "Android Tablet" : "Android Phone");

            if (shouldTrackInProduction()) {
                JSONObject peopleProperties = makePeoplePropertiesFromSuperProperties(superProperties, surname);
                mMixPanelApi.getPeople().set(peopleProperties);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mMixPanelApi.registerSuperProperties(superProperties);
        registerSessionSuperProperties();
    }

    private JSONObject makePeoplePropertiesFromSuperProperties(final JSONObject superProperties,
                                                               final String lastName) throws JSONException {
        // Copies through a toString round trip, so the people-only keys added here never end up
        // among the super properties.
        JSONObject peopleProperties = new JSONObject(superProperties.toString());
        if (!TextUtils.isEmpty(lastName)) {
            peopleProperties.put("$last_name", lastName);
        }

        // Create device info properties
        peopleProperties.put("Google Play Services version", PlatformUtils.getPlayServicesApiVersion(mContext));
        String supportedOpenGlVersion = PlatformUtils.getSupportedOpenGlVersion(mContext);
        // An empty OpenGL version is stored as "unknown" rather than left out.
        if (TextUtils.isEmpty(supportedOpenGlVersion)) {
            supportedOpenGlVersion = "unknown";
        }

        peopleProperties.put("Supported OpenGL version", supportedOpenGlVersion);
        peopleProperties.put("Installed on SD Card", PlatformUtils.isAppInstalledOnSdCard(mContext));

        return peopleProperties;
    }

    /**
     * "User cohort" comes from the session cohort when logged in, and from the general cohort
     * otherwise. The utm values go through setOnce, so the first attribution on a profile is kept.
     * Empty fields are skipped, but the objects are sent even if empty.
     */
    private void restoreReferralProperties() {
        if (!shouldTrackInProduction()) {
            return;
        }

        ReferralController referralController = ReferralController.getInstance();

        JSONObject people = new JSONObject();
        JSONObject superProperties = new JSONObject();
        String sessionCohort = referralController.getSessionCohort();
        String cohort = referralController.getCohort();
        String source = referralController.getSource();
        String medium = referralController.getMedium();
        String campaign = referralController.getCampaign();

        if (SessionController.getInstance().isSessionActive()) {
            if (!TextUtils.isEmpty(sessionCohort)) {
                put(superProperties, "User cohort", sessionCohort);
            }
        } else if (!TextUtils.isEmpty(cohort)) {
            put(superProperties, "User cohort", cohort);
        }

        if (!TextUtils.isEmpty(source)) {
            put(people, "utm_source", source);
        }

        if (!TextUtils.isEmpty(medium)) {
            put(people, "utm_medium", medium);
        }

        if (!TextUtils.isEmpty(campaign)) {
            put(people, "utm_campaign", campaign);
        }

        mMixPanelApi.getPeople().setOnce(people);
        mMixPanelApi.registerSuperProperties(superProperties);
    }

    /**
     * A logged-in session uses its tracking code. A visitor uses Mixpanel's distinct id, which is
     * the new one when this runs after reset in onSessionLoginFinished.
     */
    private void resolveTrackingCode() {
        String trackingCode = SessionController.getInstance().getTrackingCode();

        if (SessionController.getInstance().isSessionActive()) {
            setLocalTrackingId(trackingCode);
        } else {
            setLocalTrackingId(mMixPanelApi.getDistinctId());
        }
    }

    /**
     * Identifies both the event stream and the people profile, so events and profile updates go to
     * the same id.
     */
    private void identify(String trackingId) {
        mMixPanelApi.identify(trackingId);
        mMixPanelApi.getPeople().identify(trackingId);
    }

    private void identify() {
        final String trackingId = getLocalTrackingId();
        if (trackingId != null) {
            identify(trackingId);
        }
    }

    @Override
    public void onSessionLoginStarted() {
        // no-op
    }

    /**
     * Example: a visitor with id A saved as the first-launch code logs in with code B. Profile A
     * is marked "Abandoned", Mixpanel is reset, the first-launch code is removed, and B is then
     * identified with all properties re-registered. "Abandoned" must be set before reset, while A
     * is still the identified profile.
     */
    @Override
    public void onSessionLoginFinished() {
        String newTrackingId = SessionController.getInstance().getTrackingCode();

        final boolean trackingCodeChanged = !TextUtils.equals(newTrackingId, getLocalTrackingId());
        final boolean firstIsLogin = !TextUtils.isEmpty(mPrefs.getString(PREFS_KEY_FIRST_LAUNCH_TRACKING_CODE, null));

        if (trackingCodeChanged) {
            if (firstIsLogin) {
                setPeopleProperty("Abandoned", true);
            }

            // Clear the push registration id and reset Mixpanel
            mMixPanelApi.getPeople().clearPushRegistrationId();
            // Mixpanel's reset clears its distinct id and super properties, which is why the full
            // setup sequence below runs again.
            mMixPanelApi.reset();
        }

        if (firstIsLogin) {
            updatePreferences(mPrefs.edit().remove(PREFS_KEY_FIRST_LAUNCH_TRACKING_CODE));
        }

        // Restore saved tracking code
        resolveTrackingCode();

        // Identify the person for the session
        identify();

        // Set client ID on other SDKs
        setClientIdForOtherSdks();

        // Start with referral/campaign properties
        restoreReferralProperties();

        // Register app info super properties
        setSuperAndPeopleProperties();
    }

    @Override
    public void onSessionLoginFailed(CareDroidException e) {
        // no-op
    }

    @Override
    public void onSessionInvalidated(CareDroidException e) {
        // no-op
    }

    @Override
    public void onSessionLogoutStarted() {
        // no-op
    }

    /**
     * Flushes first so queued events leave under the old identity. The start time is set to now
     * and the stop time removed, so the next startAnalyticsSession sees no stop, gets a gap of 0,
     * and reports no session. The stored tracking id is not changed here.
     */
    @Override
    public void onSessionLogoutFinished() {
        flush();
        clearScope();
        restoreReferralProperties();

        JSONObject superProperties = new JSONObject();
        put(superProperties, "Status", "Visitor");
        updatePreferences(mPrefs.edit()
                .putLong(PREFS_KEY_LAST_ACTIVITY_START, System.currentTimeMillis()));
        updatePreferences(mPrefs.edit()
                .remove(PREFS_KEY_LAST_ACTIVITY_STOP));
        mMixPanelApi.registerSuperProperties(superProperties);
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e) {
        // no-op
    }

    @Override
    public void onDatabaseUpgradeFailed(CareDroidException e) {
        // no-op
    }

    /**
     * Beloved cohort changes are skipped here, because enterScopeForBeloved and clearScope handle
     * that property.
     */
    @Override
    public void onReferralControllerChanged(String key, String value) {
        if (!ReferralController.KEY_BELOVED_COHORT.equals(key)) {
            restoreReferralProperties();
        }
    }

    /**
     * Example: a snooze interval of 3,600 s with the last notification shown 30 minutes ago gives
     * 1,800,000 ms, which is not above 3,600,000, so nothing is shown. With both defaults at 0,
     * any positive time passes. The timestamp is saved before the notification is shown.
     */
    public void showNotification(Activity activity) {
        if (mMixPanelApi != null && NetworkController.getInstance().isOnline()) {
            final long lastInappNotificationShown = mPrefs.getLong(PREFS_KEY_LAST_INAPP_NOTIFICATION_SHOWN, 0);
            final long now = System.currentTimeMillis();

            final int snoozeIntervalInSeconds = OptionsController.getInstance().mPrefs
                    .getInt(OptionsController.PREFS_NOTIFICATION_SNOOZE_INTERVAL, 0);
            final boolean enoughTimeBetweenNotifications = now - lastInappNotificationShown > TimeUnit.SECONDS.toMillis(snoozeIntervalInSeconds);

            if (enoughTimeBetweenNotifications) {
                InAppNotification notification = mMixPanelApi.getPeople().getNotificationIfAvailable();
                if (notification != null) {
                    updatePreferences(mPrefs.edit()
                            .putLong(PREFS_KEY_LAST_INAPP_NOTIFICATION_SHOWN, now));

                    mMixPanelApi.getPeople().showGivenNotification(notification, activity);
                }
            }
        }
    }

    /**
     * The external methods send fixed AppsFlyer event names through AppsFlyerController, without
     * checking the stored tracking id.
     */
    public void trackInsuranceLeadExternal() {
        AppsFlyerController.INSTANCE.logEvent("af_ins_lead", null);
    }

    public void trackSignUpExternal() {
        AppsFlyerController.INSTANCE.logEvent("af_complete_registration", null);
    }

    public void trackMedicationAddedExternal() {
        AppsFlyerController.INSTANCE.logPriceEvent("af_add_med", 1.0);
    }

    public void trackOfferCompletedExternal() {
        AppsFlyerController.INSTANCE.logRevenueEvent("af_pharmacy_order", 1.0);
    }

    /**
     * Called from startAnalyticsSession for each reported logged-in session.
     */
    public void trackSessionExternal() {
        AppsFlyerController.INSTANCE.logPriceEvent("af_sessions", 1.0);
    }

    public void trackFirstMedicationAddedExternal() {
        AppsFlyerController.INSTANCE.logEvent("af_new_med_list", null);
    }

    public void trackAdherenceUsedExternal() {
        AppsFlyerController.INSTANCE.logPriceEvent("af_adherence_event", 1.0);
    }

    public void trackAddInsuranceCardExternal() {
        AppsFlyerController.INSTANCE.logEvent("af_add_ins_card", null);
    }

    public void trackTrackerExternal() {
        AppsFlyerController.INSTANCE.logEvent("af_tracker_event", null);
    }

    public void trackSignInExternal() {
        AppsFlyerController.INSTANCE.logEvent("af_sign_in", null);
    }

    public void trackOfferUnavailableExternal() {
        AppsFlyerController.INSTANCE.logEvent("af_offer_unavailable", null);
    }

    /**
     * @param afEventName the product category's own external event name
     */
    public void trackRetailSubscriber(String afEventName) {
        AppsFlyerController.INSTANCE.logEvent(afEventName, null);
    }

    /**
     * Sends a "Debug" event. The error message is added only when it is non-empty.
     */
    public void trackDebugDriversLicenseParse(boolean success, String source, String errorMessage) {
        final JSONObject properties = new JSONObject();
        put(properties, "Drivers license parsed", success);
        put(properties, "Source", source);

        if (!TextUtils.isEmpty(errorMessage)) {
            put(properties, "Error message", errorMessage);
        }

        trackEvent("Debug", properties);
    }

    /**
     * Second step of the builder chain. Each setter writes into the builder's Event properties and
     * returns this, and build or trackEvent ends the chain.
     */
    public static class Properties {
        public final Event.Builder mEventBuilder;

        public Properties(Event.Builder eventBuilder) {
            mEventBuilder = eventBuilder;
        }

        /**
         * The name of the achievement that was acquired in the app.
         */
        public Properties achievement(String value) {
            return customProperty("Achievement", value);
        }

        /**
         * Describes a specific thing that occured like: Creating an entry
         */
        public Properties action(String value) {
            return customProperty("Action", value);
        }

        /**
         * The answer to a question.
         */
        public Properties answer(boolean value) {
            // Stores the strings "true" and "false" rather than a JSON boolean.
            return customProperty("Answer", value ? "true" : "false");
        }

        /**
         * An array of fields left blank.
         */
        public Properties blankFields(JSONArray value) {
            return customProperty("Blank fields", value);
        }

        /**
         * Shorthand for mEventBuilder.build().
         */
        public Event build() {
            return mEventBuilder.build();
        }

        /**
         * The type of card.
         */
        public Properties cardType(String value) {
            return customProperty("Card type", value);
        }

        /**
         * The category.
         */
        public Properties category(long value) {
            return customProperty("Category", value);
        }

        /**
         * The cohort.
         */
        public Properties cohort(String value) {
            return customProperty("Cohort", value);
        }

        public Properties completed(Boolean value) {
            return customProperty("Completed", value);
        }

        /**
         * The content tag.
         */
        public Properties contentTag(String value) {
            return customProperty("Content tag", value);
        }

        /**
         * A custom property to be set.
         */
        public Properties customProperty(String key, Object value) {
            // Goes through the static put, so a failed put is swallowed. Setting the same key
            // again overwrites it, and a null value removes it.
            put(mEventBuilder.mEvent.mProperties, key, value);
            return this;
        }

        /**
         * Sets every entry of the given map as a custom property.
         *
         * @param properties A mapping of custom properties to values.
         * @return These properties.
         */
        public Properties customProperties(Map<String, Object> properties) {
            // A null map is ignored. Entries are applied in the map's iteration order, so later
            // duplicates cannot occur within one map.
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    customProperty(entry.getKey(), entry.getValue());
                }
            }

            return this;
        }

        /**
         * The duration of an action.
         */
        public Properties duration(long value) {
            return customProperty("Duration", value);
        }

        /**
         * Indicates if a function call failed or not and help diagnostics.
         */
        public Properties error(String value) {
            return customProperty("Error", value);
        }

        /**
         * The string representation of an exception occured.
         */
        public Properties exception(Exception value) {
            // A null exception is stored as a fixed message, so the key is always present.
            return customProperty("Exception", value != null ? value.toString() : "No exception to report");
        }

        /**
         * The Id or string representation of a feature.
         */
        public Properties feature(String value) {
            return customProperty("Feature", value);
        }

        /**
         * An array of fields.
         */
        public Properties fields(JSONArray value) {
            return customProperty("Fields", value);
        }

        /**
         * The selected filter.
         */
        public Properties filter(String value) {
            return customProperty("Filter", value);
        }

        /**
         * The global reminder bucket.
         */
        public Properties globalReminderBucket(String value) {
            return customProperty("Global bucket", value);
        }

        /**
         * The status of a person's identification card.
         */
        public Properties idCardStatus(String value) {
            return customProperty("ID card status", value);
        }

        /**
         * The insurance offer a user interacted with.
         */
        public Properties insuranceOffer(String value) {
            return customProperty("Insurance offer", value);
        }

        /**
         * The selected item.
         */
        public Properties item(String value) {
            return customProperty("Item", value);
        }

        /**
         * The number of medications being tracked.
         */
        public Properties medCount(int value) {
            return customProperty("Med count", value);
        }

        /**
         * Indicates if the medication scanner was used or not.
         */
        public Properties medicationScanUsed(boolean value) {
            return customProperty("Medication scan used", value);
        }

        /**
         * The name.
         */
        public Properties name(String value) {
            return customProperty("Name", value);
        }

        /**
         * The offer name.
         */
        public Properties offerName(String value) {
            return customProperty("Offer name", value);
        }

        public Properties offerStatus(String value) {
            return customProperty("Offer status", value);
        }

        /**
         * The offer type.
         */
        public Properties offerType(String value) {
            return customProperty("Offer type", value);
        }

        /**
         * The Order number for an offer completed.
         */
        public Properties orderId(String value) {
            return customProperty("Order Id", value);
        }

        /**
         * The string representation of the new page showing to the user.
         */
        public Properties page(String value) {
            return customProperty("Page", value);
        }

        /**
         * The partner.
         */
        public Properties partner(String value) {
            return customProperty("Partner", value);
        }

        /**
         * The number of medications a person has to take.
         */
        public Properties patientMedCount(int value) {
            return customProperty("Patient med count", value);
        }

        /**
         * The state of the patient.
         */
        public Properties patientState(String value) {
            return customProperty("Patient state", value);
        }

        /**
         * The status of a payment.
         */
        public Properties paymentStatus(String value) {
            return customProperty("Payment status", value);
        }

        /**
         * The Id or string representation of a product presented in the app.
         */
        public Properties product(String value) {
            return customProperty("Product", value);
        }

        /**
         * The category of a product.
         */
        public Properties productCategory(String value) {
            return customProperty("Product category", value);
        }

        /**
         * The progression of a data entry flow in the app.
         */
        public Properties progress(Float value) {
            return customProperty("Progress", value);
        }

        /**
         * The reason accompanying an action.
         */
        public Properties reason(String value) {
            return customProperty("Reason", value);
        }

        /**
         * The Id or string representation of a referral.
         */
        public Properties referral(String value) {
            return customProperty("Referral", value);
        }

        /**
         * The number of reminders.
         */
        public Properties reminderCount(int value) {
            return customProperty("Reminders count", value);
        }

        /**
         * The time for a reminder
         */
        public Properties reminderTime(String value) {
            // Stored under "Time", not "Reminder time".
            return customProperty("Time", value);
        }

        /**
         * The result of a request
         */
        public Properties result(String value) {
            return customProperty("Result", value);
        }

        /**
         * The service offer.
         */
        public Properties serviceOffer(String value) {
            return customProperty("Service offer", value);
        }

        /**
         * The Id or text representing a sharing action.
         */
        public Properties sharedWith(String value) {
            return customProperty("Shared with", value);
        }

        /**
         * The method used to signIn.
         */
        public Properties signInMethod(String value) {
            return customProperty("Sign in method", value);
        }

        /**
         * The source of an action.
         */
        public Properties source(String value) {
            return customProperty("Source", value);
        }

        /**
         * Indicates if a submission was requested.
         */
        public Properties submitRequested(boolean value) {
            return customProperty("Submission requested", value);
        }

        /**
         * The topic.
         */
        public Properties topic(long value) {
            return customProperty("Topic", value);
        }

        /**
         * Shorthand for build().track().
         */
        public void trackEvent() {
            // Builds and sends in one step. build throws if no title was set.
            build().track();
        }

        /**
         * The tracker type treated.
         */
        public Properties trackerType(String value) {
            // Stored under "Tracking Type".
            return customProperty("Tracking Type", value);
        }

        /**
         * The type of entry which the event is describing.
         */
        public Properties type(String value) {
            return customProperty("Type", value);
        }

        /**
         * The types of entries which the event is describing.
         */
        public Properties types(JSONArray value) {
            // Shares the "Type" key with type(String), so whichever is called last wins.
            return customProperty("Type", value);
        }

        /**
         * The string representation of the medium for google analytics.
         */
        public Properties utmMedium(String value) {
            return customProperty("utm_medium", value);
        }

        /**
         * The string representation of the source for google analytics.
         */
        public Properties utmSource(String value) {
            return customProperty("utm_source", value);
        }

        /**
         * The string representation of the campaign for google analytics.
         */
        public Properties utmCampaign(String value) {
            return customProperty("utm_campaign", value);
        }

        /**
         * The string representation of the new view showing to the user
         */
        public Properties view(String value) {
            return customProperty("View", value);
        }

        /**
         * The wait time indicates how much time was waited before doing an action.
         */
        public Properties waitTime(long value) {
            return customProperty("Wait time", value);
        }

        /**
         * In cases of multiple errors the error property as a list can be passed.
         */
        public Properties error(List<String> errors) {
            // Shares the "Error" key with error(String), so the later call replaces the earlier
            // value.
            JSONArray errorsArray = new JSONArray();
            for (String error : errors) {
                errorsArray.put(error);
            }
            return customProperty("Error", errorsArray);
        }

        /**
         * The casts in this class hold because customProperty returns this, and this is a
         * WidgetProperties here.
         */
        public static class WidgetProperties extends Properties {
            public WidgetProperties(Event.Builder eventBuilder) {
                super(eventBuilder);
            }

            /**
             * The number of items
             */
            public WidgetProperties count(int value) {
                return (WidgetProperties) customProperty("Count", value);
            }

            /**
             * Set's the source of the event to the dashboard
             */
            public WidgetProperties dashboard() {
                // Goes through the overridden source, so the chain keeps the WidgetProperties
                // type.
                return source("Dashboard");
            }

            /**
             * The variant name treated
             */
            public WidgetProperties variant(String value) {
                return (WidgetProperties) customProperty("Variant", value);
            }

            /**
             * The number of views on a widget
             */
            public WidgetProperties viewCount(int value) {
                return (WidgetProperties) customProperty("View count", value);
            }

            /**
             * The category of a widget
             */
            public WidgetProperties widgetCategory(String value) {
                return (WidgetProperties) customProperty("Widget category", value);
            }

            /**
             * The widget name
             */
            public WidgetProperties widgetName(String value) {
                return (WidgetProperties) customProperty("Widget name", value);
            }

            /**
             * The rank of a widget
             */
            public WidgetProperties widgetRank(int value) {
                return (WidgetProperties) customProperty("Widget rank", value);
            }

            /**
             * The state of a widget
             */
            @Deprecated
            public WidgetProperties widgetState(String value) {
                return (WidgetProperties) customProperty("Widget state", value);
            }

            /**
             * The type of a widget
             */
            public WidgetProperties widgetType(String value) {
                return (WidgetProperties) customProperty("Widget type", value);
            }

            /**
             * Identifies the action executed on a widget
             */
            @Override
            public WidgetProperties action(String value) {
                return (WidgetProperties) customProperty("Action", value);
            }

            @Override
            public WidgetProperties source(String value) {
                // Narrows the return type so that source can appear mid-chain among widget
                // setters.
                return (WidgetProperties) super.source(value);
            }
        }
    }
}
