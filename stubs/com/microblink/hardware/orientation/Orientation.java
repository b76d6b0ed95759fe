// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.hardware.orientation;

public enum Orientation {
    ORIENTATION_LANDSCAPE_LEFT
}
