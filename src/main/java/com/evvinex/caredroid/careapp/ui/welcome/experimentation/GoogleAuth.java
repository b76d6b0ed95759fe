/*
 * Combines the Google API client's connection and connection-failure callbacks with three
 * requests: Google sign-in, sign-out and access revocation.
 */
package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleAuth extends GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  void onGoogleSignInAsked();
  void onGoogleSignOutAsked();
  void onRevokeGoogleAccessAsked();
}
