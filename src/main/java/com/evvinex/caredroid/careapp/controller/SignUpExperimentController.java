package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;

public class SignUpExperimentController {
    // region Constants

    private static final String tag = SignUpExperimentController.class.getSimpleName();
    /**
     * Experiment data lives in its own private preferences file.
     */
    private static final String preferencesName = CareDroidAuthorities.createPrefsConst("signUpExperiment");
    private static final String optionKey = Authorities.createKeyConst(tag, "option");
    private static final Object lock = new Object();

    // endregion

    // region Fields

    private final SharedPreferences preferences;
    /**
     * Set once by initialize; getInstance throws until then.
     */
    private static SignUpExperimentController instance;

    // endregion

    // region Constructor

    private SignUpExperimentController(final Context pContext) {
        this.preferences = pContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    // endregion

    // region Singleton

    public static void initialize(final Context pContext) {
        synchronized (lock) {
            // Repeat calls are ignored, keeping the first context's preferences.
            if (instance == null) {
                instance = new SignUpExperimentController(pContext);
            }
        }
    }

    public static SignUpExperimentController getInstance() {
        synchronized (lock) {
            if (instance == null) {
                // The message names createInstance, but this class is set up by initialize.
                throw new IllegalStateException("You must call createInstance() first");
            }
            return instance;
        }
    }

    // endregion

    // region Impl

    /**
     * Records the experiment option the user was bucketed into if the user was not previously bucketed
     */
    public final void recordOption(final String pExperimentOption) {
        // First recorded option wins, so a user is never rebucketed; later calls are no-ops.
        if (!preferences.contains(optionKey)) {
            preferences.edit().putString(optionKey, pExperimentOption).apply();
        }
    }

    /**
     * Returns the experiment option the user is bucketted into.
     */
    private String getOption() {
        // "none" is returned when no option was recorded, which matches neither experiment check.
        return preferences.getString(optionKey, "none");
    }


    /**
     * Returns true if the user is in the Smart Lock for Passwords Hint experiment (option "smart_lock_hint") (otherwise false)
     * (regardless of whether OS supports Smart Lock for Passwords)
     */
    public final boolean isSmartLockHint() {
        // Null-safe string comparison against the stored option.
        return TextUtils.equals(getOption(), "smart_lock_hint");
    }

    /**
     * Returns true if the user is in the Google Sign-in test (option "google_sign_in") (otherwise false)
     */
    public final boolean isGoogleSignIn() {
        return TextUtils.equals(getOption(), "google_sign_in");
    }
    // endregion
}
