/*
 * Defines the contract between an authentication fragment and its host. The host configures the
 * fragment with a callback, arguments, a mode and prefilled credentials, and forwards back presses
 * and contact-permission results to it. The fragment reports sign-in requests, actions, permission
 * requests and page tracking through Callback. Both types offer a FALLBACK no-op instance that a
 * caller can hold in place of null.
 */
package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.os.Bundle;

import com.evvinex.caredroid.careapp.model.base.BaseCredentials;

public interface AuthenticationFragmentInterface {
  String TAG = AuthenticationFragmentInterface.class.getCanonicalName();
  /**
   * FALLBACK ignores every setter and event. It reports not added, mode -1 and an unconsumed back
   * press.
   */
  AuthenticationFragmentInterface FALLBACK = new AuthenticationFragmentInterface() {
    @Override final public boolean isAdded() {return false;}
    @Override final public void setCallback(Callback callback) {}
    @Override final public void setArguments(Bundle bundle) {}
    @Override final public void setMode(int mode) {}
    @Override final public void setAuthFields(String login, String password) {}
    @Override final public void onContactPermissionAccepted() {}
    @Override final public void onContactPermissionDenied() {}
    @Override final public int getMode() {return -1;}
    @Override final public boolean onBackButtonPressed() {return false;}
  };

  boolean isAdded();

  void setCallback(Callback callback);
  void setArguments(Bundle bundle);

  void setMode(int mode);
  int getMode();

  void setAuthFields(String login, String password);

  /**
   * FALLBACK returns false here, so a host using it must handle the back press itself.
   */
  boolean onBackButtonPressed();

  void onContactPermissionAccepted();
  void onContactPermissionDenied();

  interface Callback {
    /**
     * Callback.FALLBACK discards every event, so a fragment can call its callback without a null
     * check before a real one is set.
     */
    Callback FALLBACK = new Callback() {
      @Override final public void onWelcomePageSignAsked(BaseCredentials credentials) {}
      @Override final public void onWelcomePageActionAsked(int action) {}
      @Override final public void onWelcomePageDebugReferralSimulatorAsked() {}
      @Override final public void onWelcomePageAskPermission() {}
      @Override final public void onExternalSignInAsked() {}
      @Override final public void onTrackPageLoadAsked(int newSignMode) {}
    };

    void onWelcomePageSignAsked(BaseCredentials baseCredentials);
    void onWelcomePageActionAsked(int action);
    void onWelcomePageDebugReferralSimulatorAsked();
    void onWelcomePageAskPermission();
    void onExternalSignInAsked();
    void onTrackPageLoadAsked(int newMode);
  }
}
