package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * When a user comes to the app from an invite, there may be a b - cohort included with the Intent data.
 * This helper ensures that that b - cohort value is handled correctly based off certain conditions.
 */
public class ReferralController {

    public static final String TAG = "ReferralController";

    public static final String KEY_REFERRAL = Authorities
            .createKeyConst(ReferralController.class.getSimpleName(), "referral");
    public static final String KEY_COHORT = Authorities.createKeyConst(TAG, "cohort");
    public static final String KEY_BELOVED_COHORTS = Authorities.createKeyConst(TAG, "beloved_cohorts");
    public static final String KEY_BELOVED_COHORT = Authorities.createKeyConst(TAG, "beloved_cohort");
    public static final String KEY_SESSION_COHORT = Authorities.createKeyConst(TAG, "session_cohort");
    public static final String KEY_PARTNER = Authorities.createKeyConst(TAG, "partner");
    public static final String KEY_SOURCE = Authorities.createKeyConst(TAG, "source");
    public static final String KEY_MEDIUM = Authorities.createKeyConst(TAG, "medium");
    public static final String KEY_CAMPAIGN = Authorities.createKeyConst(TAG, "campaign");
    public static final String KEY_ACCOUNT_VOUCHER = Authorities.createKeyConst(TAG, "accountVoucher");
    public static final String KEY_APP_BACKGROUNDED = Authorities.createKeyConst(TAG, "appBackgrounded");

    public static final Object sLock = new Object();

    /**
     * Gson needs the concrete parameterized type to rebuild the map, so TYPE is captured through a
     * TypeToken subclass rather than taken from HashMap.
     */
    public static class CohortMap extends HashMap<String, String> {
        public static final Type TYPE = new TypeToken<CohortMap>() {}.getType();

        public CohortMap() {
            super();
        }
    }

    public final SharedPreferences mPrefs;
    public final Set<Callback> mReferralCallback;
    public CohortMap mCohortMap;
    public static ReferralController sInstance;

    /**
     * This callback is used for catching updates to the cohort fields.
     */
    public interface Callback {
        /**
         * Callback that the value has been updated.
         * @param key The preference key constant for the value that's changed.
         * @param value The new value for the key.
         */
        void onReferralControllerChanged(String key, String value);
    }

    public ReferralController(Context context) {
        mPrefs = context.getSharedPreferences("com.evvinex.caredroid.carecore.prefs.referral", Context.MODE_PRIVATE);
        mReferralCallback = Collections.synchronizedSet(new HashSet<ReferralController.Callback>());
        String json = mPrefs.getString(KEY_BELOVED_COHORTS, null);

        // A missing key passes null JSON, and Gson returns null for that, so the fallback below
        // always leaves mCohortMap non-null for the getters.
        mCohortMap = GsonFactory.getCacheFactory().fromJson(json, CohortMap.TYPE);
        if (mCohortMap == null) {
            mCohortMap = new CohortMap();
        }
    }

    /**
     * Force the creation of the singleton for this helper.
     * 
     * @param context Context used for creation.
     */
    public static void createInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                // Only the application context is kept, so the singleton never holds on to an
                // Activity that created it.
                sInstance = new ReferralController(context.getApplicationContext());
            }
        }
    }

    /**
     * Fetch the current instance of the singleton.
     * 
     * @return Valid instance if successful.
     */
    public static ReferralController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                // Callers must run createInstance() first; this never builds the instance lazily
                // because no Context is available here.
                throw new IllegalStateException("Call createInstance()");
            }

            return sInstance;
        }
    }

    /**
     * Clear out values that are only valid for the session.
     */
    public void clearSessionValues() {
        synchronized (sLock) {
            // The in-memory map and its persisted JSON are cleared together so a later restart
            // cannot reload cohorts dropped in this session.
            mCohortMap.clear();

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(KEY_SESSION_COHORT);
            editor.remove(KEY_BELOVED_COHORTS);
            // commit() writes synchronously, so the removal is on disk before the lock is
            // released.
            editor.commit();
        }
    }

    /**
     * Get the app's background flag.
     * 
     * @return The flag representing if the app has been backgrounded or not.
     */
    public boolean getAppBackgrounded() {
        synchronized (sLock) {
            return mPrefs.getBoolean(KEY_APP_BACKGROUNDED, false);
        }
    }

    /**
     * Get the campaign value.
     * 
     * @return The value or null if a value does not exist.
     */
    public String getCampaign() {
        synchronized (sLock) {
            return mPrefs.getString(KEY_CAMPAIGN, null);
        }
    }

    /**
     * Get the b - cohort value.
     * 
     * @return The value or null if a value does not exist.
     */
    public String getCohort() {
        synchronized (sLock) {
            return mPrefs.getString(KEY_COHORT, null);
        }
    }

    /**
     * Get the specified b - cohort associated with the given key.
     * 
     * @param key A unique value associated with the cohort.
     * 
     * @return The cohort that's associated with the key. Null if no key has been set.
     */
    public String getCohort(String key) {
        synchronized (sLock) {
            // Reads only the in-memory map, which the constructor loaded from the persisted JSON
            // and updateCohort keeps in sync with it.
            return mCohortMap.get(key);
        }
    }

    /**
     * @return The medium string value.
     */
    public String getMedium() {
        synchronized (sLock) {
            return mPrefs.getString(KEY_MEDIUM, null);
        }
    }

    /**
     * @return The referral value.
     */
    public String getReferral() {
        synchronized (sLock) {
            return mPrefs.getString(KEY_REFERRAL, null);
        }
    }

    /**
     * Get the session b - cohort value.
     * 
     * @return The value or null if a value does not exist.
     */
    public String getSessionCohort() {
        synchronized (sLock) {
            return mPrefs.getString(KEY_SESSION_COHORT, null);
        }
    }

    /**
     * @return The exposed source value.
     */
    public String getSource() {
        synchronized (sLock) {
            return mPrefs.getString(KEY_SOURCE, null);
        }
    }

    /**
     * Listeners are called while holding the set's own monitor, which keeps registration from
     * changing the set mid-iteration; a callback that adds or removes itself here throws
     * ConcurrentModificationException.
     */
    public final void onReferralControllerChanged(String key, String value) {
        synchronized (mReferralCallback){
            for (Callback callback : mReferralCallback) {
                callback.onReferralControllerChanged(key, value);
            }
        }
    }

    /**
     * The account voucher a referral link left, or null when there is none.
     */
    public String getAccountVoucher() {
        synchronized (sLock) {
            return mPrefs.getString(KEY_ACCOUNT_VOUCHER, null);
        }
    }

    public void removeAccountVoucher() {
        synchronized (sLock) {
            mPrefs.edit().remove(KEY_ACCOUNT_VOUCHER).apply();
        }
    }

    public final void setAccountVoucher(String accountVoucher) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_ACCOUNT_VOUCHER, accountVoucher);
            // apply() writes asynchronously, unlike the other setters, so listeners may be told
            // before the voucher reaches disk.
            editor.apply();
            // Callbacks run while sLock is held, so a listener that calls back into this
            // controller on another thread will block until this returns.
            onReferralControllerChanged(KEY_ACCOUNT_VOUCHER, accountVoucher);
        }
    }

    /**
     * Mark whether the app has been backgrounded.
     * 
     * @param hasBeenBackgrounded Whether the app has been backgrounded.
     */
    public void setAppBackgrounded(boolean hasBeenBackgrounded) {
        synchronized (sLock) {
            // No callback is fired for the background flag, unlike the other setters.
            mPrefs.edit().putBoolean(KEY_APP_BACKGROUNDED, hasBeenBackgrounded).apply();
        }
    }

    /**
     * Set the analytics campaign tag for acquired user.
     * 
     * @param campaign The user's campaign.
     */
    public void setCampaign(String campaign) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_CAMPAIGN, campaign);
            editor.commit();
            onReferralControllerChanged(KEY_CAMPAIGN, campaign);
        }
    }

    /**
     * Set the b - cohort, part of testing effort.
     * 
     * @param cohort The cohort string
     */
    public void setCohort(String cohort) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_COHORT, cohort);
            editor.commit();
            onReferralControllerChanged(KEY_COHORT, cohort);
        }
    }

    /**
     * Set the analytics medium tag for acquired user.
     * 
     * @param medium The user's medium.
     */
    public void setMedium(String medium) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_MEDIUM, medium);
            editor.commit();
            onReferralControllerChanged(KEY_MEDIUM, medium);
        }
    }

    /**
     * Set the analytics partner tag for acquired user.
     */
    public void setPartner(String partner) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_PARTNER, partner);
            editor.commit();
            onReferralControllerChanged(KEY_PARTNER, partner);
        }
    }

    /**
     * Set the referral code from invite.
     * 
     * @param referral The user's referral.
     */
    public void setReferral(String referral) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_REFERRAL, referral);
            editor.commit();
            onReferralControllerChanged(KEY_REFERRAL, referral);
        }
    }

    /**
     * Set the analytics referralSource tag for acquired user.
     */
    public void setSource(String referralSource) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_SOURCE, referralSource);
            editor.commit();
            onReferralControllerChanged(KEY_SOURCE, referralSource);
        }
    }

    /**
     * Tells install data from a plain deeplink: install data carries at least one of the
     * attribution parameters that {@link #update(Uri)} reads.
     */
    public static boolean isInstallDataCiUri(Uri uri) {
        if (uri.isOpaque()) {
            return false;
        }
        for (String name : new String[]{"cohort", "referral", "partner", "utm_source", "utm_medium", "utm_campaign", "account_voucher"}) {
            if (!TextUtils.isEmpty(uri.getQueryParameter(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Update the Analytics attribution from the Uri if present.
     * 
     * @param uri The Uri for this Activity. If null, then do nothing.
     */
    public void update(Uri uri) {
        synchronized (sLock) {
            // Uri.EMPTY is compared by identity, so only that shared empty instance is skipped;
            // other empty Uris fall through and just yield null parameters. Opaque Uris have no
            // query to read and are skipped too.
            if (uri == null || uri == Uri.EMPTY || uri.isOpaque()) {
                return;
            }

            String cohort = uri.getQueryParameter("cohort");
            String referral = uri.getQueryParameter("referral");
            String partner = uri.getQueryParameter("partner");
            String referralSource = uri.getQueryParameter("utm_source");
            String medium = uri.getQueryParameter("utm_medium");
            String campaign = uri.getQueryParameter("utm_campaign");
            String accountVoucher = uri.getQueryParameter("account_voucher");

            // Only non-empty parameters are written, so a link that omits a value keeps the one
            // stored from an earlier link instead of clearing it.
            if (!TextUtils.isEmpty(cohort)) {
                // The setters re-enter sLock, which Java monitors allow on the same thread, and
                // each fires its own callback in this order.
                setCohort(cohort);
            }
            if (!TextUtils.isEmpty(referral)) {
                setReferral(referral);
            }
            if (!TextUtils.isEmpty(partner)) {
                setPartner(partner);
            }
            if (!TextUtils.isEmpty(referralSource)) {
                setSource(referralSource);
            }
            if (!TextUtils.isEmpty(medium)) {
                setMedium(medium);
            }
            if (!TextUtils.isEmpty(campaign)) {
                setCampaign(campaign);
            }
            if (!TextUtils.isEmpty(accountVoucher)) {
                setAccountVoucher(accountVoucher);
            }
        }
    }

    /**
     * Update the b - cohort, a unique key must be provided.
     * 
     * @param key A unique value in which the cohort will be associated with.
     * @param cohort The cohort that will be associated with the key.
     * 
     * @see #getCohort(String)
     */
    public void updateCohort(String key, String cohort) {
        synchronized (sLock) {
            // Putting an existing key replaces its cohort; the whole map is then reserialized so
            // the stored JSON always mirrors memory.
            mCohortMap.put(key, cohort);
            
            String json = GsonFactory.getCacheFactory().toJson(mCohortMap);

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_BELOVED_COHORTS, json);
            editor.commit();
            // The callback carries the map key, not the cohort value, under the singular
            // KEY_BELOVED_COHORT constant.
            onReferralControllerChanged(KEY_BELOVED_COHORT, key);
        }
    }

    /**
     * Set the cohort value for the current session.
     * 
     * @param cohort The cohort string value.
     */
    public void updateSessionCohort(String cohort) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_SESSION_COHORT, cohort);
            editor.commit();
            onReferralControllerChanged(KEY_SESSION_COHORT, cohort);
        }
    }
}
