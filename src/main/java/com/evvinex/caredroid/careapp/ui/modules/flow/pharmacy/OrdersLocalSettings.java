/*
 * Keeps one pharmacy-banner flag per person in module settings. Each key is the banner prefix
 * followed by the person id. Dismissing the banner stores true under that key, and
 * shouldShowPharmacyBanner returns the opposite of the stored boolean.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class OrdersLocalSettings extends ModuleLocalSettings {

    public static final String TAG = OrdersLocalSettings.class.getSimpleName();

    public static final String KEY_BANNER_DISMISSED = Authorities.createKeyConst(TAG, "banner.");

    public OrdersLocalSettings(Context context, String name) {
        super(context, name);
    }

    public static String makeKey(String personId) {
        // Example: person id "42" gives KEY_BANNER_DISMISSED + "42"; a null id gives the prefix
        // followed by the text "null", because that is how Java string concatenation treats null.
        return OrdersLocalSettings.KEY_BANNER_DISMISSED + personId;
    }

    public void setPharmacyBannerDismissed(String personId) {
        putBoolean(makeKey(personId), true);
    }

    public boolean shouldShowPharmacyBanner(String personId) {
        return !getBoolean(makeKey(personId));
    }

}
