package com.evvinex.caredroid.careapp.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.welcome.AccountManagerException;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Account manager helper, wraps the {@link android.accounts.AccountManager} interface in other to create / verify / delete the EvviNex accounts.
 */
public final class AccountServiceHelper {

    /**
     * Class logger
     */
    public static final String TAG = "AccountServiceHelper";

    /**
     * User data values
     */
    public static final String KEY_ACCOUNT_SESSION_DATAS = Authorities.createKeyConst(AccountServiceHelper.class.getSimpleName(), "session");
    /**
     * These keys use the literal TAG while the session key uses the class simple name; both give
     * the same prefix only while the two strings match.
     */
    public static final String KEY_ACCOUNT_GOOGLE_KEY = Authorities.createKeyConst(TAG, "key");
    public static final String KEY_ACCOUNT_BRAINTREE_CLIENT_TOKEN = Authorities.createKeyConst(TAG, "braintreeClientToken");
    public static final String KEY_ACCOUNT_FORCE_SYNC_ON_STARTUP = Authorities.createKeyConst(TAG, "forceSyncOnStartup");
    public static final String KEY_ACCOUNT_COMMUNITY_KEY = Authorities.createKeyConst(TAG, "communityApiKey");

    /**
     * Lock object to guard any read / write access to the account
     */
    public static final Object sLock = new Object();

    private AccountServiceHelper() {
        // Util class
    }

    /**
     * Create an account in the account manager
     *
     * @param context the application context
     * @param session the user session
     */
    public static void create(final Context context, final Session session) {
        // When creating the account we specify the authority of the provider
        // so the framework can use, in addition to the account type, to determine which sync adapter to call when it is time to perform a sync.
        final String accountAuthority = context.getString(R.string.cz_authority_account);
        final String contentAuthority = context.getString(R.string.cz_authority_content);

        // Use the account manager to create the account
        final AccountManager am = AccountManager.get(context);
        Account newAccount = new Account(session.getEmail(), accountAuthority);
        final Bundle userDatas = new Bundle();
        userDatas.putString(KEY_ACCOUNT_SESSION_DATAS, session.serialize());

        // addAccountExplicitly returns false when an account with this name and type already
        // exists or the call otherwise fails.
        if (!am.addAccountExplicitly(newAccount, null, userDatas)) {
            // Ensure to delete any old account
            delete(context);

            // If it fails, append one char on the email (minimal modification to ensure it's not the same account)
            Account suffixedAccount = new Account(newAccount.name + "\n", newAccount.type);
            // The retry name ends with a newline so it differs from any existing account; readers
            // strip "\n" from account names to recover the email.
            newAccount = am.addAccountExplicitly(suffixedAccount, null, userDatas) ? suffixedAccount : null;
            if (newAccount == null) {
                AccountManagerException e = new AccountManagerException("Unable to add account, account resolution failed.");
                CareDroidBugReport.report(e);
                throw e;
            }
        }

        // Enable automatic sync for the account
        ContentResolver.setSyncAutomatically(newAccount, contentAuthority, true);
        ContentResolver.setIsSyncable(newAccount, contentAuthority, 1);

        // Set content provider sync parameters
        // This will be called once every 60 min
        ContentResolver.addPeriodicSync(newAccount, contentAuthority, Bundle.EMPTY, 3600L);
    }

    /**
     * Delete all accounts in the account manager
     *
     * @param context the application context
     */
    public static void delete(final Context context) {
        // Removes every account of the application type, not only the current one; a failure on
        // one account is reported and the loop goes on.
        synchronized (sLock) {
            final AccountManager am = AccountManager.get(context);
            final String type = context.getString(R.string.cz_authority_account);
            for (Account account : AccountManager.get(context).getAccountsByType(type)) {
                try {
                    // removeAccountExplicitly exists from API 22; older platforms block on the
                    // future's getResult, so this must not run on the main thread there.
                    if (PlatformUtils.hasLollipopMr1()) {
                        am.removeAccountExplicitly(account);
                    } else {
                        am.removeAccount(account, null, null).getResult();
                    }
                } catch (Exception e) {
                    CareDroidBugReport.report("Failed to remove account", e);
                }
            }
        }
    }

    /**
     * Delete current user session on the account manager
     *
     * @param context the application context
     */
    public static void deleteSession(final Context context) throws Exception {
        final AccountManager am = AccountManager.get(context);
        final Account[] accounts = am.getAccountsByType(context.getString(R.string.cz_authority_account));
        // Only the first account is touched; the account itself stays, only its session data is
        // cleared.
        if (accounts.length != 0) {
            am.setUserData(accounts[0], KEY_ACCOUNT_SESSION_DATAS, null);
        }
    }

    /**
     * Get the account authority
     *
     * @param context the application context
     * @return the account authority (never null)
     */
    public static String getAccountAuthority(final Context context) {
        return context.getString(R.string.cz_authority_account);
    }

    /**
     * Get an account from the account manager
     *
     * @param context the application context
     * @return the account for this application, null otherwise
     */
    public static Account getAccount(final Context context) {
        final AccountManager am = AccountManager.get(context);
        final String type = context.getString(R.string.cz_authority_account);
        final Account[] accounts = am.getAccountsByType(type);
        // When several accounts of this type exist, the first one returned is treated as the
        // current account.
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Get account emails registered on the device (in /Settings/Account).
     *
     * @param context     the application context
     * @param withDomains if true, an email already in the list is added again, false, each email is returned once
     * @return a list of emails found on the device.
     */
    public static List<String> getAccounts(final Context context, boolean withDomains) {
        final List<String> accounts = new ArrayList<>();
        final Account[] nativeAccounts = AccountManager.get(context).getAccounts();
        if ((nativeAccounts.length > 0)) {
            for (Account nativeAccount : nativeAccounts) {
                // Newlines are stripped so a suffixed account name matches its email again.
                String email = nativeAccount.name.replace("\n", "");
                // With withDomains true duplicates are kept; addresses failing the email pattern
                // are always skipped.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches() && (!accounts.contains(email) || withDomains)) {
                    accounts.add(email);
                }
            }
        }

        return accounts;
    }

    /**
     * Get the braintree key for the application
     *
     * @param context the application context
     * @return the braintree client token for the current account, null otherwise
     */
    public static String getBraintreeClientToken(final Context context) {
        synchronized (sLock) {
            String result = null;
            Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                result = am.getUserData(account, KEY_ACCOUNT_BRAINTREE_CLIENT_TOKEN);
            }

            return result;
        }
    }

    /**
     * Get the community api key
     *
     * @param context the application context
     * @return the community api key for the current account, null otherwise
     */
    public static String getCommunityApiKey(final Context context) {
        synchronized (sLock) {
            String result = null;
            Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                result = am.getUserData(account, KEY_ACCOUNT_COMMUNITY_KEY);
            }

            return result;
        }
    }

    /**
     * Get the force sync on startup parameters stored in the account
     *
     * @param context the application context
     * @return the stored parameters, a default instance if none is stored, null if there is no account
     */
    public static ForceSyncOnStartupParameters getForceSyncOnStartupType(final Context context) {
        synchronized (sLock) {
            ForceSyncOnStartupParameters result = null;
            Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                String json = am.getUserData(account, KEY_ACCOUNT_FORCE_SYNC_ON_STARTUP);
                if (!TextUtils.isEmpty(json)) {
                    result = GsonFactory.getCacheFactory().fromJson(json, ForceSyncOnStartupParameters.class);
                } else {
                    // The no-arg build stores a single -1 content type, so the default also
                    // carries the "reset everything" marker, with syncing off.
                    result = ForceSyncOnStartupParameters.build(false, 0); // Default object
                }
            }

            return result;
        }
    }

    /**
     * Get the google api key for the application
     *
     * @param context the application context
     * @return the google api key if activated, null otherwise
     */
    public static String getGoogleApiKey(final Context context) {
        synchronized (sLock) {
            String result = null;
            Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                result = am.getUserData(account, KEY_ACCOUNT_GOOGLE_KEY);
            }

            return result;
        }
    }

    /**
     * Get the Google primary email for that device
     *
     * @param context the application context
     * @return the primary email or null if unable to retrieve it
     */
    public static String getPrimaryEmail(final Context context) {
        final AccountManager am = AccountManager.get(context);
        final Account[] nativeAccounts = am.getAccountsByType("com.google");
        return nativeAccounts.length > 0 ? nativeAccounts[0].name.replace("\n", "") : null;
    }

    /**
     * Get the saved session from the account manager
     *
     * @param context the application context
     * @return the saved session, null if there is no account
     */
    public static Session getSession(final Context context) {
        final AccountManager am = AccountManager.get(context);
        final String type = context.getString(R.string.cz_authority_account);

        Session session;
        final Account[] accounts = am.getAccountsByType(type);
        // No account means no session; callers get null rather than an exception.
        if (accounts.length == 0) {
            session = null; // no account
        } else {
            final String data = am.getUserData(accounts[0], KEY_ACCOUNT_SESSION_DATAS);
            // Missing data is reported but deserialization still runs on it, so the result depends
            // on how Session handles an empty value.
            if (TextUtils.isEmpty(data)) {
                CareDroidBugReport.report(new IllegalStateException("Accounts length is 1 but user data is missing. key = " + KEY_ACCOUNT_SESSION_DATAS));
            }
            session = Session.deserialize(data);
        }

        return session;
    }

    /**
     * Verify in the Android AccountManager interface the inconsistency between the local accounts and the session
     *
     * @param context the context of the call
     * @param session the current session
     * @return true if there is a mismatch between the session and the account, false otherwise
     */
    public static boolean hasMismatchAccounts(final Context context, final Session session) {
        final AccountManager am = AccountManager.get(context);
        final String accountAuthority = context.getString(R.string.cz_authority_account);
        Account[] accounts = am.getAccountsByType(accountAuthority);
        // True when exactly one of session and account exists; both present or both absent counts
        // as consistent.
        return (session != null && accounts.length == 0) || (session == null && accounts.length != 0);
    }

    /**
     * Check whether the current user is also registered or not in the community
     *
     * @param context the application context
     * @return true if the user is registered to the communities
     */
    public static boolean isCommunityUser(Context context) {
        // getCommunityApiKey takes the same lock again; Java monitors are reentrant so this does
        // not deadlock.
        synchronized (sLock) {
            String key = AccountServiceHelper.getCommunityApiKey(context);
            return !TextUtils.isEmpty(key);
        }
    }

    /**
     * Remove the force sync on startup parameters from the Account Manager.
     *
     * @param context the application context
     */
    public static void resetForceSyncOnStartupType(Context context) {
        synchronized (sLock) {
            Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                am.setUserData(account, KEY_ACCOUNT_FORCE_SYNC_ON_STARTUP, null);
            }
        }
    }

    /**
     * Update the account braintree token when Braintree is activated
     *
     * @param context the application context
     * @param token   the new token (used during the payment process in braintree)
     */
    public static void setBraintreeClientToken(final Context context, final String token) {
        synchronized (sLock) {
            final Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                am.setUserData(account, KEY_ACCOUNT_BRAINTREE_CLIENT_TOKEN, token);
            }
        }
    }

    /**
     * Set the community api key
     *
     * @param context the application context
     * @param token   the community api key
     */
    public static void setCommunityApiKey(Context context, String token) {
        synchronized (sLock) {
            final Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                am.setUserData(account, KEY_ACCOUNT_COMMUNITY_KEY, token);
            }
        }
    }

    /**
     * Update the account cached value for the force sync on startup combination parameters.
     *
     * @param context    the application context
     * @param parameters the parameters to be saved
     */
    public static void setForceSyncOnStartupType(final Context context, final ForceSyncOnStartupParameters parameters) {
        synchronized (sLock) {
            final Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                // Null parameters throw only when an account exists; with no account the call
                // silently does nothing.
                if (parameters == null) {
                    throw new NullPointerException();
                }
                am.setUserData(account, KEY_ACCOUNT_FORCE_SYNC_ON_STARTUP, GsonFactory.getCacheFactory().toJson(parameters));
            }
        }
    }

    /**
     * Update the account google api key account when google push is activated
     *
     * @param context the application context
     * @param key     the new key
     */
    public static void setGoogleApiKey(final Context context, final String key) {
        synchronized (sLock) {
            final Account account = getAccount(context);
            if (account != null) {
                final AccountManager am = AccountManager.get(context);
                am.setUserData(account, KEY_ACCOUNT_GOOGLE_KEY, key);
            }
        }
    }

    /**
     * Parameters used to make a full sync on the next application start up
     */
    public static final class ForceSyncOnStartupParameters {

        /**
         * Message res id, to be displayed before each sync
         *
         * @deprecated no longer used
         */
        @Deprecated
        @SerializedName("messageResId")
        public int mMessageResId;

        /**
         * If enabled, this will trigger a full synchronization of the application once activated
         */
        @SerializedName("forceSyncOnStartUp")
        public boolean mForceSyncOnStartup;

        /**
         * Id of the content to full reset
         */
        @SerializedName("contentTypes")
        public ArrayList<Integer> mContentTypes;

        /**
         * Constructor of <code>ForceSyncOnStartupParameters</code>.
         *
         * @param forceSyncOnStartup Will the sync be completed when the application starts
         * @param contentTypes       tge table to full sync when the application starts
         */
        public ForceSyncOnStartupParameters(final boolean forceSyncOnStartup, final ArrayList<Integer> contentTypes) {
            mForceSyncOnStartup = forceSyncOnStartup;
            mContentTypes = contentTypes;
        }

        /**
         * Create an instance of the combination object.
         *
         * @param forceSyncOnStartup Will the sync be completed when the application starts
         * @param tables             The contents to be reseted. Pass a null attribute to
         *                           full reset the application
         * @return an instance of this combinations
         */
        public static ForceSyncOnStartupParameters build(final boolean forceSyncOnStartup, final Integer... tables) {
            ArrayList<Integer> tablesList;
            // An empty or null table list is stored as the single value -1, the marker for a full
            // reset of the application.
            if (tables == null || tables.length == 0) {
                tablesList = new ArrayList<Integer>();
                tablesList.add(-1);
            } else {
                // Copied into a new ArrayList because Arrays.asList gives a fixed-size view that
                // cannot be added to.
                tablesList = new ArrayList(Arrays.asList(tables));
            }
            return new ForceSyncOnStartupParameters(forceSyncOnStartup, tablesList);
        }

    }

}
