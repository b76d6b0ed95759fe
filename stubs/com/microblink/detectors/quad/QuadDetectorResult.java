// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.detectors.quad;

import com.microblink.detectors.DetectorResult;
import com.microblink.geometry.Quadrilateral;

public class QuadDetectorResult extends DetectorResult {
    private final Quadrilateral mDisplayLocation;

    public QuadDetectorResult(Quadrilateral displayLocation) {
        mDisplayLocation = displayLocation;
    }

    public Quadrilateral getDisplayLocation() {
        return mDisplayLocation;
    }
}
