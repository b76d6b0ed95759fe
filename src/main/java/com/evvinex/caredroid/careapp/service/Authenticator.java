/*
 * Answers the Android account framework for this app's account type; AuthenticationService creates
 * it in onCreate and hands out its binder. Adding an account does not create one here but returns
 * an intent for AccountActivity, which the caller then starts. A token request first checks the
 * token type against the account authority string, then requires a stored password. Only then does
 * it copy the token from the session held by SessionController, so no token is returned until such
 * a session exists. Feature checks answer false, and confirming or updating credentials returns
 * null.
 */
package com.evvinex.caredroid.careapp.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.AccountActivity;

public class Authenticator extends AbstractAccountAuthenticator {

    // C L A S S    F I E L D S

    /**
     * Log
     */
    public static final String TAG = Authenticator.class.getSimpleName();

    /**
     * Used to build the sign-in intent, to read the authority string and to obtain the
     * AccountManager.
     */
    public final Context mContext;

    // C L A S S    M E T H O D S

    /**
     * Default constructor
     * @param context Application context
     */
    public Authenticator(final Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options) {
        final Intent intent = AccountActivity.createUserAuthActivityFromAuthenticatorIntent(mContext, authTokenType, response);
        final Bundle retbundle = new Bundle();
        // A bundle holding only KEY_INTENT tells AccountManager to launch that activity rather
        // than treating the call as a finished result.
        retbundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return retbundle;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
        // Returning null here means no credential confirmation is performed for the account.
        return null;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        // Editing properties is refused by throwing rather than by returning an error bundle.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the auth token of the current session for accounts of this application.
     */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions) throws NetworkErrorException {
        Log.e(TAG, "getAuthToken(): NOT IMPLEMENTED....!!!!!!! SHOULD NEVER HAPPENS..!!!!!");

        final String authority = mContext.getString(R.string.cz_authority_account);
        // Any token type other than the account authority string gets an error-message bundle
        // instead of a token.
        if (!authTokenType.equals(authority)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Invalid EvviNex authTokenType");
            return result;
        }

        // Only accounts with a stored password get a token.
        final AccountManager accountManager = AccountManager.get(mContext);
        final String password = accountManager.getPassword(account);

        Bundle result = null;
        // Result stays null when there is no password, when reading the session fails, or when the
        // session has an empty token.
        if (password != null) {
            Session session;
            try {
                session = SessionController.getInstance().get();
            } catch (Exception e) {
                session = null;
                // The failure is handed to CareAppException and treated as no session, so the call
                // still returns instead of throwing.
                CareAppException.manageException(mContext, TAG, "Error while trying to get the token from the authenticator service.", e, null);
            }
            if (session != null && !TextUtils.isEmpty(session.getAuthToken())) {
                result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, authority);
                result.putString(AccountManager.KEY_AUTHTOKEN, session.getAuthToken());
            }
        }
        return result;
    }

    /**
     * No label is provided for the tokens.
     */
    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        return null;
    }

    /**
     * This method always reports the features as not supported.
     */
    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) {
        final Bundle result = new Bundle();
        // The answer is false for every requested feature, whatever the account or feature list.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Updating credentials is not supported.
     */
    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions) {
        return null;
    }

}
