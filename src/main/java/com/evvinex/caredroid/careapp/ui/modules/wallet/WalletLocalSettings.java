/*
 * Stores per-person boolean flags that decide whether the wallet shows the driver's license and
 * photo ID scan prompts. Each key joins a class-scoped constant with the person id, so each person
 * has separate flags, and an unset flag reads as true.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

import app.util.SharedHelpers;

public class WalletLocalSettings extends ModuleLocalSettings {

    // ================================================================================================================
    // CONSTS
    // ================================================================================================================

    public static final String TAG = WalletLocalSettings.class.getCanonicalName();

    /**
     * Built from the canonical class name, the same value as TAG, so both keys share one prefix.
     */
    public static final String KEY_SHOW_DRIVERS_LICENSE_PROMPT = Authorities.createKeyConst(
            WalletLocalSettings.class.getCanonicalName(), "driversLicense");

    public static final String KEY_SHOW_PHOTO_ID_PROMPT = Authorities.createKeyConst(TAG, "photoId");

    // ================================================================================================================
    // INSTANCE
    // ================================================================================================================

    public WalletLocalSettings(Context context, String authority) {
        super(context, authority);
    }

    private String getKey(final String key, final long personId) {
        // Joins the constant key with the person id, so each person's flag is stored apart.
        return SharedHelpers.concatStringLong(key, personId);
    }

    public void setShowDriversLicensePrompt(final boolean show, final long personId) {
        // Writing false hides the prompt for this person only.
        putBoolean(getKey(KEY_SHOW_DRIVERS_LICENSE_PROMPT, personId), show);
    }

    public boolean getShowDriversLicensePrompt(final long personId) {
        // Defaults to true, so the prompt shows until it is turned off for that person.
        return getBoolean(getKey(KEY_SHOW_DRIVERS_LICENSE_PROMPT, personId), true);
    }

    public void setShowPhotoIdPrompt(final boolean show, final long personId) {
        putBoolean(getKey(KEY_SHOW_PHOTO_ID_PROMPT, personId), show);
    }

    public boolean getShowPhotoIdPrompt(final long personId) {
        // Defaults to true, like the driver's license flag.
        return getBoolean(getKey(KEY_SHOW_PHOTO_ID_PROMPT, personId), true);
    }
}
