/*
 * Defines the contract between the welcome-page sign-in screens and their host. The host pushes
 * results and settings in through methods such as onAuthenticationFailed, setAuthFields and
 * setMode. Each screen reports user requests back out through the nested Callback. The FALLBACK
 * object of each interface does nothing, so callers can hold one instead of null. Parameters
 * carries a single flag, whether the email field should take focus, which is built with a Builder
 * and passed as a Parcelable.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCredentials;
import com.google.android.gms.auth.api.credentials.Credential;

public interface AuthenticationFragmentInterface {

  /**
   * Returns 0 from getMode and false from isAdded and onPropagateBackButtonPressed, and ignores
   * every other call.
   */
  AuthenticationFragmentInterface FALLBACK = new AuthenticationFragmentInterface() {
    @Override
    public int getMode() {
      return 0;
    }

    @Override
    public boolean isAdded() {
      return false;
    }

    @Override
    public void onAuthenticationFailed(Exception e) {
    }

    @Override
    public void onAuthenticationSucceeded() {
    }

    @Override
    public void onContactPermissionAccepted() {
    }

    @Override
    public void onContactPermissionDenied() {
    }

    @Override
    public void onContactPermissionPermanentlyDenied() {
    }

    @Override
    public void onCredentialsProvided(Credential credential) {
    }

    @Override
    public boolean onPropagateBackButtonPressed() {
      return false;
    }

    @Override
    public void setArguments(Bundle args) {
    }

    @Override
    public void setAuthFields(String email, String password) {
    }

    @Override
    public void setCallback(Callback callback) {
    }

    @Override
    public void setMode(int mode) {
    }
  };

  /**
   * isAdded and setArguments match Fragment's public methods, so a Fragment implementing this
   * interface satisfies them with the methods it inherits.
   */
  boolean isAdded();

  void setArguments(Bundle args);

  //--------------------------------------------------
  //region Authentication Callback
  //--------------------------------------------------

  interface Callback {
    /**
     * Used by AuthResolutionDialogFragment.setCallback in place of a null callback.
     */
    Callback FALLBACK = new Callback() {
      @Override
      public void onWelcomePageActionAsked(int action) {
      }

      @Override
      public void onWelcomePageSmartLockHintDialogAsked() {
      }

      @Override
      public void onWelcomePageSignAsked(BaseCredentials credentials) {
      }

      @Override
      public void onWelcomePageTrackErrorAsked(String message) {
      }

      @Override
      public void onWelcomePageAskPermission() {
      }

      @Override
      public void onExternalSignInAsked() {
      }

      @Override
      public void onWelcomePageDebugReferralSimulatorAsked() {

      }
    };

    void onWelcomePageActionAsked(int action);

    void onWelcomePageSmartLockHintDialogAsked();

    void onWelcomePageSignAsked(BaseCredentials credentials);

    void onWelcomePageTrackErrorAsked(String message);

    void onWelcomePageAskPermission();

    void onExternalSignInAsked();

    void onWelcomePageDebugReferralSimulatorAsked();

  }

  void setCallback(Callback callback);

  boolean onPropagateBackButtonPressed();

  //--------------------------------------------------
  //endregion
  //--------------------------------------------------

  //--------------------------------------------------
  //region Callbacks
  //--------------------------------------------------

  void onCredentialsProvided(Credential credential);

  void onAuthenticationFailed(Exception e);

  void onContactPermissionPermanentlyDenied();

  void onAuthenticationSucceeded();

  void onContactPermissionAccepted();

  void onContactPermissionDenied();

  //--------------------------------------------------
  //endregion
  //--------------------------------------------------

  void setAuthFields(String email, String password);

  int getMode();

  void setMode(int mode);

  final class Parameters implements Parcelable {

    //--------------------------------------------------
    // Parcelable
    //--------------------------------------------------

    public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
      @Override
      public Parameters createFromParcel(Parcel in) {
        return new Parameters(in);
      }

      @Override
      public Parameters[] newArray(int size) {
        return new Parameters[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The flag is written as one byte, 1 or 0, and the Parcel constructor treats any nonzero
      // byte as true. Fields added later must be written and read in the same order.
      dest.writeByte((byte) (this.mFocusOnEmailField ? 1 : 0));
    }

    //--------------------------------------------------
    // Builder
    //--------------------------------------------------

    public final boolean mFocusOnEmailField;

    private Parameters(final Builder builder) {
      this.mFocusOnEmailField = builder.mFocusOnEmailField;
    }

    public static Builder builder() {
      return new Builder();
    }

    /**
     * The default has mFocusOnEmailField false, which is the Builder's starting value.
     */
    public static Parameters generateDefault() {
      return (new Builder()).build();
    }

    public static final class Builder {

      public boolean mFocusOnEmailField = false;

      @SuppressWarnings({"UnusedReturnValue"})
      public Builder focusOnEmailField(final boolean focusOnEmailField) {
        this.mFocusOnEmailField = focusOnEmailField;
        return this;
      }

      public Parameters build() {
        return new Parameters(this);
      }
    }

    /**
     * Reads the single byte written by writeToParcel.
     */
    public Parameters(Parcel in) {
      mFocusOnEmailField = in.readByte() != 0;
    }
  }
}
