/*
 * Immutable Otto event that ties a local notification id to a triggered or dismissed state. Each
 * factory sets exactly one of the two flags, while the public constructor accepts any combination,
 * including both or neither.
 */
package com.evvinex.caredroid.careapp.events.ui;

import com.squareup.otto.Produce;

public class AlertEvent
{
    private final long mLocalNotificationId;
    private final boolean mDismissed;
    private final boolean mTriggered;

    public AlertEvent(long mLocalNotificationId, boolean mDismissed, boolean mTriggered) {
        this.mLocalNotificationId = mLocalNotificationId;
        this.mDismissed = mDismissed;
        this.mTriggered = mTriggered;
    }

    @Produce
    public static AlertEvent triggered(long localNotificationId) {
        return new AlertEvent(localNotificationId, false, true);
    }

    @Produce
    public static AlertEvent dismissed(long localNotificationId) {
        return new AlertEvent(localNotificationId, true, false);
    }
}
