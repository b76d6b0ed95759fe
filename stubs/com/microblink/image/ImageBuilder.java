// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
package com.microblink.image;

import android.graphics.Rect;

import com.microblink.hardware.orientation.Orientation;

public class ImageBuilder {
    public static Image buildImageFromCamera1NV21Frame(byte[] data, int width, int height, Orientation orientation, Rect roi) {
        return new Image();
    }
}
