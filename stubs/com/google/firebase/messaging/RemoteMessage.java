// Stand-in for Firebase Cloud Messaging (push service, not served by any registry).
// A push message: its string data.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            String value = mBundle.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return data;
    }

    public Intent toIntent() {
        return new Intent().putExtras(mBundle);
    }
}
