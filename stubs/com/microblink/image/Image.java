// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
// A camera frame handed to the recognizer; the stand-in recognizer does not read it.
package com.microblink.image;

public class Image {
    Image() {
    }
}
