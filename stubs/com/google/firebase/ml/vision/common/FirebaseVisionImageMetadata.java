// Stand-in for Firebase ML Kit vision (on-device recognizers, not served by any registry).
package com.google.firebase.ml.vision.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Size, rotation and pixel format of an image's bytes (the barcode detector reads the size). */
public class FirebaseVisionImageMetadata {
    /** An android.graphics.ImageFormat constant. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageFormat {
    }

    public final int mWidth;
    public final int mHeight;

    /** The last argument is not used. */
    public FirebaseVisionImageMetadata(int width, int height, int rotation, @ImageFormat int format, Object unused) {
        mWidth = width;
        mHeight = height;
    }
}
