// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.detectors;

public abstract class DetectorResult {
}
