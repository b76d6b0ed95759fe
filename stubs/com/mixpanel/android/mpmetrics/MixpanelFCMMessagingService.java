// Stand-in for the Mixpanel Android SDK's MixpanelFCMMessagingService (push, not served).
// Plain stand-in: logs the push token and the Mixpanel push it is handed; shows nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MixpanelFCMMessagingService {
    public static void addToken(String token) {
        Log.d("MixpanelAPI", "push token " + token);
    }

    public static void showPushNotification(Context context, Intent messageIntent) {
        Log.d("MixpanelAPI", "push " + messageIntent.getStringExtra("mp_message"));
    }
}
