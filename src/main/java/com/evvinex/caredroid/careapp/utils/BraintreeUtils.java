/*
 * Reads the Braintree client token through AccountServiceHelper; isClientTokenAvailable treats a
 * null or empty token as missing.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.service.AccountServiceHelper;

public class BraintreeUtils {

    public static String getClientToken(Context context) {
        return AccountServiceHelper.getBraintreeClientToken(context);
    }

    public static boolean isClientTokenAvailable(Context context) {
        return !TextUtils.isEmpty(getClientToken(context));
    }
}
