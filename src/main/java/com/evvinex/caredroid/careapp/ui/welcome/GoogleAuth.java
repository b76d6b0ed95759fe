/*
 * Groups the Google sign-in, sign-out, access-revoke and Smart Lock credential-revoke requests
 * with the Google API client's connection and connection-failure callbacks.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleAuth extends
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

  void onGoogleSignInAsked();

  void onGoogleSignOutAsked();

  void onRevokeGoogleAccessAsked();

  void onRevokeSmartLockCredentialAsked();

}
