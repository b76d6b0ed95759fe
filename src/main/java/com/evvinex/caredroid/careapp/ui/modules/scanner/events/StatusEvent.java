/*
 * Event object that reports a camera host's lifecycle state. ready builds an event with the
 * ready-to-preview flag set, and shutdown builds one with the shutdown flag set, both for the
 * given host. When built through those two factories, the two flags are never both true.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.squareup.otto.Produce;

public class StatusEvent {

    public BaseScanCameraHost mCameraHost;
    public boolean mReadyToPreview;
    public boolean mShutdown;

    public StatusEvent(BaseScanCameraHost cameraHost, boolean readyToPreview, boolean shutdown) {
        this.mCameraHost = cameraHost;
        this.mReadyToPreview = readyToPreview;
        this.mShutdown = shutdown;
    }

    @Produce
    public static StatusEvent ready(BaseScanCameraHost cameraHost) {
        return new StatusEvent(cameraHost, true, false);
    }

    @Produce
    public static StatusEvent shutdown(BaseScanCameraHost cameraHost) {
        return new StatusEvent(cameraHost, false, true);
    }

    /**
     * Prints only mReadyToPreview and leaves the host and the shutdown flag out of the text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StatusEvent{");
        sb.append("mReadyToPreview=").append(mReadyToPreview);
        sb.append('}');
        return sb.toString();
    }

}
