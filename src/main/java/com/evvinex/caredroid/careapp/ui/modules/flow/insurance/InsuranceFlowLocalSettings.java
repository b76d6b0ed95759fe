/*
 * Stores, for each person's local id, whether the insurance card has been dismissed, as booleans
 * in ModuleLocalSettings scoped by the given instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class InsuranceFlowLocalSettings extends ModuleLocalSettings {

    public static final String TAG = "InsuranceFlowLocalSettings";
    /**
     * Prefix ending in a dot; the person's local id is appended, so person 42 gets this prefix
     * followed by 42.
     */
    public static final String KEY_CARD_DISMISSED = Authorities.createKeyConst(InsuranceFlowLocalSettings.class.getSimpleName(), "dismissed.");

    public InsuranceFlowLocalSettings(Context context, String scopeInstance) {
        super(context, scopeInstance);
    }

    private String getCardDismissedKey(long personLocalId) {
        return KEY_CARD_DISMISSED + personLocalId;
    }

    public boolean hasDismissedCard(long personLocalId) {
        String key = getCardDismissedKey(personLocalId);
        // Defaults to false, so a person with nothing stored has not dismissed the card.
        return getBoolean(key, false);
    }

    public void setHasDismissedCard(long personLocalId, boolean value) {
        String key = getCardDismissedKey(personLocalId);
        putBoolean(key, value);
    }
}
