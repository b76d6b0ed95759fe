// Stand-in for Google Cloud Messaging (push service, not served by any registry).
// Plain stand-in: register hands out one opaque registration id per install run (there is no GCM
// server); getMessageType reads the message type a GCM intent carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance;

    private String mRegistrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (mRegistrationId == null) {
            mRegistrationId = UUID.randomUUID().toString();
        }
        return mRegistrationId;
    }

    /** A plain message when the intent names no other type. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
