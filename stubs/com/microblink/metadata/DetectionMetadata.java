// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.metadata;

import com.microblink.detectors.DetectorResult;

public class DetectionMetadata extends Metadata {
    private final DetectorResult mDetectionResult;

    public DetectionMetadata(DetectorResult detectionResult) {
        mDetectionResult = detectionResult;
    }

    public DetectorResult getDetectionResult() {
        return mDetectionResult;
    }
}
