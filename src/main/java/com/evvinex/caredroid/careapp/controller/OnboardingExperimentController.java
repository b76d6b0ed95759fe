/*
 * Reads which onboarding flow is selected from a string kept in its own preferences file. When no
 * value is stored, the wizard option is assumed. isWizardExperiment is true only for that exact
 * value, while isOnboardingActivated is false only for "none". mIsOnboardingInProgress is an
 * in-memory flag that is not persisted. The single instance is created once by createInstance, and
 * getInstance throws until then.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;

public class OnboardingExperimentController {

    /*
    | CONSTANTS.
    |------------------------------------------------------------------
    */

    private static final String TAG = OnboardingExperimentController.class.getSimpleName();

    private static final String PREFS = CareDroidAuthorities.createPrefsConst("onboarding_experiment");

    public static final String ONBOARDING_FLOW_OPTION_KEY = Authorities.createKeyConst(TAG, "onboarding_flow_option");

    /*
    | VARIABLES.
    |------------------------------------------------------------------
    */

    private static final Object sLock = new Object();
    private static OnboardingExperimentController sInstance;

    public final SharedPreferences mPrefs;

    /**
     * Held only in memory, so it starts false again in each new process.
     */
    public boolean mIsOnboardingInProgress = false;

    /*
    | CONSTRUCTORS.
    |------------------------------------------------------------------
    */

    private OnboardingExperimentController(Context context) {
        // Other code can read and write the flow option directly through this public preferences
        // object, using ONBOARDING_FLOW_OPTION_KEY.
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void createInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new OnboardingExperimentController(context);
            }
        }
    }

    public static OnboardingExperimentController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("You must call createInstance() first");
            }
            return sInstance;
        }
    }

    /**
     * True while the stored onboarding flow option is the wizard one (the default).
     */
    public boolean isWizardExperiment() {
        // A missing key reads as the default, so this is true until some other string is stored.
        // The match is exact, including case and spacing.
        return TextUtils.equals(mPrefs.getString(ONBOARDING_FLOW_OPTION_KEY, "Wizard (version 2)"), "Wizard (version 2)");
    }

    /**
     * An absent key, the wizard value and any unrecognised option all count as activated.
     */
    public boolean isOnboardingActivated() {
        // "Wizard (version 2)" is the default value; "none" deactivates the onboarding
        return !TextUtils.equals(mPrefs.getString(ONBOARDING_FLOW_OPTION_KEY, "Wizard (version 2)"), "none");
    }

}
