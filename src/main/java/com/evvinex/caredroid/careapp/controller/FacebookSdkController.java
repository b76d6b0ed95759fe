/*
 * Fetches a deferred app link through the Facebook SDK and keeps its target URI in private shared
 * preferences, with one key for install data and another for ordinary deeplinks. createInstance
 * builds the single instance, and getInstance then returns it. fetchDeeplinkUri clears the
 * completion flag, reports any install data left by an earlier fetch, notes the start time and
 * starts the SDK fetch. The shared completion handler later sets the flag and saves the URI.
 * Callers poll isFetchComplete and take each saved URI once with the consume methods, which read
 * it and then delete it.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.facebook.applinks.AppLinkData;

public class FacebookSdkController {

    public static final String TAG = FacebookSdkController.class.getSimpleName();

    private static FacebookSdkController sInstance;
    private static final String PREFS_DEEPLINK_URI = Authorities.createKeyConst(TAG, "deeplinkUri");
    private static final String PREFS_INSTALL_DATA_URI = Authorities.createKeyConst(TAG, "installDataUri");

    /* Instance data */
    private static final Object sLock = new Object();
    /**
     * True only when the facebook_app_id resource is non-empty; when false, fetchDeeplinkUri does
     * nothing, so the completion flag stays false unless set from outside.
     */
    private final boolean mIsFacebookSdkEnabled;
    private final Context mAppContext;
    private final SharedPreferences mPrefs;
    private final String mAppId;
    /**
     * Set back to false at the start of each fetch and to true when the handler runs, whether or
     * not any link data came back.
     */
    private volatile boolean mFetchCompleted;
    /**
     * Start time in milliseconds, subtracted in the handler to get the fetch duration that is
     * reported for install data.
     */
    private long mFetchTime;

    /* Instance helper objects */
    private AppLinkData.CompletionHandler mCompletionHandler;

    /**
     * Constructor.
     */

    private FacebookSdkController(Context context) {
        mAppContext = context.getApplicationContext();
        mAppId = context.getString(R.string.facebook_app_id);
        mIsFacebookSdkEnabled = !TextUtils.isEmpty(mAppId);
        // All keys of this controller live in this one file, so clearPrefs wipes both stored URIs
        // at once.
        mPrefs = mAppContext.getSharedPreferences("com.evvinex.caredroid.carecore.prefs.fb_prefs", Context.MODE_PRIVATE);

        // We reuse the same complete handler for both install data and deeplink.
        mCompletionHandler = new AppLinkData.CompletionHandler() {
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // The fetch is marked complete first, so a null result or a result without a
                // target URI still ends the wait of callers polling isFetchComplete.
                setFetchCompleted(true);

                // For a fetch started at 1000 ms and answered at 1750 ms, the duration is 750 ms.
                long fetchDuration = System.currentTimeMillis() - mFetchTime;
                if (appLinkData != null) {
                    Uri targetUri = appLinkData.getTargetUri();
                    if (targetUri != null) {
                        String uri = targetUri.toString();
                        // ReferralController decides which kind of link this is. An install data
                        // URI goes to its own key and its fetch duration is recorded as a people
                        // property; any other URI is kept as a deeplink.
                        if (ReferralController.isInstallDataCiUri(targetUri)) {
                            saveInstallDataUri(uri);
                            Analytics.getInstance().setPeopleProperty("Install data time taken", fetchDuration);
                        } else {
                            saveDeeplinkUri(uri);
                        }
                    }
                }
            }
        };
    }

    /**
     * Builds the instance on the first call and returns the same one afterwards, ignoring later
     * context arguments; the constructor keeps the application context, not the passed one.
     */
    public synchronized static FacebookSdkController createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FacebookSdkController(context);
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException until createInstance has run.
     */
    public static FacebookSdkController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("You must call createInstance() first");
            }
            return sInstance;
        }
    }

    /**
     * API
     */

    public void fetchDeeplinkUri() {
        synchronized (sLock) {
            if (mIsFacebookSdkEnabled) {
                setFetchCompleted(false);
                // Install data saved by a previous fetch is taken and reported here, flagged as
                // late, before the new fetch can overwrite that key.
                consumeAndReportLateInstallData();
                mFetchTime = System.currentTimeMillis();
                // Runs asynchronously; the result arrives in mCompletionHandler, not here.
                AppLinkData.fetchDeferredAppLinkData(mAppContext, mCompletionHandler);
            }
        }
    }

    /**
     * Removes any stored install data, passes it to ReferralController, and records its partner,
     * cohort and referral parameters both as a trace and as people properties.
     */
    private void consumeAndReportLateInstallData() {
        Uri installData = consumeInstallDataUri();
        // Compares by reference: consumeInstallDataUri returns the Uri.EMPTY instance itself when
        // nothing is stored, so this test means something was saved.
        if (installData != Uri.EMPTY) {
            ReferralController.getInstance().update(installData);
            trackFacebookInstallDataTrace(installData, true);

            Analytics.getInstance().setPeopleProperty("Late install data: partner", installData.getQueryParameter("partner"));
            Analytics.getInstance().setPeopleProperty("Late install data: cohort", installData.getQueryParameter("cohort"));
            Analytics.getInstance().setPeopleProperty("Late install data: referral", installData.getQueryParameter("referral"));
        }
    }

    /**
     * Reads the cohort, referral, partner and UTM query parameters and sends them in one trace
     * event, where a missing parameter is null. Any exception, such as one from a null uri, is
     * logged and swallowed, so tracking never fails the caller.
     */
    public void trackFacebookInstallDataTrace(Uri uri, boolean isLate) {
        try {
            String cohort = uri.getQueryParameter("cohort");
            String referral = uri.getQueryParameter("referral");
            String partner = uri.getQueryParameter("partner");
            String utmSource = uri.getQueryParameter("utm_source");
            String utmMedium = uri.getQueryParameter("utm_medium");
            String utmCampaign = uri.getQueryParameter("utm_campaign");
            Analytics.builder().trace()
                .name("Facebook install data")
                    .customProperty("Late install data", isLate)
                .utmCampaign(utmCampaign)
                .utmMedium(utmMedium)
                .utmSource(utmSource)
                .partner(partner)
                .cohort(cohort)
                .referral(referral)
                .trackEvent();
        } catch(Exception e) {
            CareDroidBugReport.logException(TAG, "Failed to track trace event", e);
        }
    }

    /**
     * Returns the stored install data URI and deletes it, so a second call returns Uri.EMPTY; a
     * missing or empty entry also gives Uri.EMPTY.
     */
    public Uri consumeInstallDataUri() {
        synchronized (sLock) {
            Uri uri = Uri.EMPTY;
            String uriString = mPrefs.getString(PREFS_INSTALL_DATA_URI, null);
            if (!TextUtils.isEmpty(uriString)) {
                uri = Uri.parse(uriString);
                removeInstallDataUri();
            }
            return uri;
        }
    }

    /**
     * Same read-once behaviour as consumeInstallDataUri, applied to the deeplink key.
     */
    public Uri consumeDeeplinkUri() {
        synchronized (sLock) {
            Uri uri = Uri.EMPTY;
            String uriString = mPrefs.getString(PREFS_DEEPLINK_URI, null);
            if (!TextUtils.isEmpty(uriString)) {
                uri = Uri.parse(uriString);
                removeDeeplinkUri();
            }
            return uri;
        }
    }

    private void saveInstallDataUri(String uri) {
        synchronized (sLock) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a consume call made right after sees the value.
            mPrefs.edit().putString(PREFS_INSTALL_DATA_URI, uri).apply();
        }
    }

    private void saveDeeplinkUri(String uri) {
        synchronized (sLock) {
            mPrefs.edit().putString(PREFS_DEEPLINK_URI, uri).apply();
        }
    }

    private void removeInstallDataUri() {
        synchronized (sLock) {
            mPrefs.edit().remove(PREFS_INSTALL_DATA_URI).apply();
        }
    }

    private void removeDeeplinkUri() {
        synchronized (sLock) {
            mPrefs.edit().remove(PREFS_DEEPLINK_URI).apply();
        }
    }

    /**
     * Removes every key in this preference file, pending install data and deeplink alike.
     */
    public void clearPrefs() {
        synchronized (sLock) {
            mPrefs.edit().clear().apply();
        }
    }

    public boolean isFetchComplete() {
        synchronized (sLock) {
            return mFetchCompleted;
        }
    }

    public void setFetchCompleted(boolean fetchCompleted) {
        synchronized (sLock) {
            mFetchCompleted = fetchCompleted;
        }
    }

}
