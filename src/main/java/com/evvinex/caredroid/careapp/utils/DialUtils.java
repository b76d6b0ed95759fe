package com.evvinex.caredroid.careapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;

public final class DialUtils {

    private DialUtils() {
    }

    /** Opens the dialer on the support line the abandon dialogs offer to call. */
    public static void dialAdmin(Activity activity) {
        if (activity == null) {
            return;
        }
        final Uri phoneNumberUri = Uri.parse(activity.getString(R.string.module_pharmacy_flow_abandon_dialog_call_us_phone_str));
        activity.startActivity(new Intent(Intent.ACTION_DIAL, phoneNumberUri));
    }
}
