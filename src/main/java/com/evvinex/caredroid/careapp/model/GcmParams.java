/*
 * Plain Gson holder that maps the JSON keys beloved, kind (a string array) and notification_id
 * onto public fields; it has no behavior of its own.
 */
package com.evvinex.caredroid.careapp.model;

import com.google.gson.annotations.SerializedName;

public final class GcmParams {
    // -- Attributes
    @SerializedName("beloved")
    public String mBelovedId;

    @SerializedName("kind")
    public String[] mKind;

    @SerializedName("notification_id")
    public String mNotificationId;

    // -- Builder(s)
    public GcmParams() {
        super();
    }
}
