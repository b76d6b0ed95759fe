/*
 * Builds camera failure events. Each static factory tags a new event with one
 * ServiceEvent$FailureType, and listeners read that tag through getFailureType.
 */
package com.evvinex.caredroid.careapp.events.ui;

import com.squareup.otto.Produce;

public class ServiceEvent {

    private final ServiceEvent$FailureType failureType;


    private ServiceEvent(final ServiceEvent$FailureType type, final Exception exception) {
        this.failureType = type;
    }

    @Produce
    public static ServiceEvent cameraFailure(final Exception exception) {
        return new ServiceEvent(ServiceEvent$FailureType.CAMERA_FAILURE, exception);
    }

    @Produce
    public static ServiceEvent cameraBusy(final Exception exception) {
        return new ServiceEvent(ServiceEvent$FailureType.CAMERA_BUSY, exception);
    }

    @Produce
    public static ServiceEvent cameraNotAvailable() {
        // This case has no exception to pass along, so null goes in its place.
        return new ServiceEvent(ServiceEvent$FailureType.CAMERA_NOT_AVAILABLE, null);
    }

    public final ServiceEvent$FailureType getFailureType() {
        return this.failureType;
    }

}
